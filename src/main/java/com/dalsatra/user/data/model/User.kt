/*
 * Holds one user's profile, balances, stats, referral, security, creator-program and app-version
 * data as an immutable record. It also derives a creator-approval flag and a combined balance from
 * the stored fields.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. The two
 * Timestamp.now() defaults are evaluated at each construction, so an instance built without them
 * gets that moment's time.
 */
data class User(
    val uid: String = "",
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val photoUrl: String = "",
    val igName: String = "",
    val igUid: String = "",
    val preferredGame: String = "",

    // ── Coins & Economy ──
    val coins: Long = 0,
    val walletBalance: Double = 0.0,
    val winningsBalance: Double = 0.0,

    // ── Referral ──
    val referralCode: String = "",
    val referredBy: String = "",
    val totalReferrals: Int = 0,
    val totalEarnings: Double = 0.0,

    // ── Stats ──
    val totalWins: Int = 0,
    val totalMatches: Int = 0,
    val totalKills: Int = 0,

    // ── Security ──
    val isBanned: Boolean = false,
    val banReason: String = "",
    val deviceId: String = "",
    val state: String = "",
    val isPhoneVerified: Boolean = false,
    val isKycDone: Boolean = false,

    // ── Admin ──
    val role: String = "user",
    val fcmToken: String = "",

    // ── Timestamps ──
    val createdAt: Timestamp = Timestamp.now(),
    val lastActiveAt: Timestamp = Timestamp.now(),
    val referralRewardUsed: Boolean = false,
    val lastSpinDate: String = "",
    val lastCheckinDate: String = "",
    val checkinStreak: Int = 0,
    val hasDeposited: Boolean = false,
    val totalDeposited: Double = 0.0,
    val passPremium: Boolean = false,
    val claimedPassLevels: List<String> = emptyList(),
    val title: String = "",
    val winStreak: Int = 0,
    val recentForm: String = "",

    // ── Creator program ──
    val creatorStatus: String = "none",
    val creatorRejectedReason: String = "",
    val isCreator: Boolean = false,
    val creatorTitle: String = "",
    val ytChannelLink: String = "",
    val ytSubscribers: Long = 0,
    val creatorDiscountPercent: Int = 0,
    val creatorBalance: Double = 0.0,
    val creatorVerifyDueAt: Timestamp? = null,
    val creatorNextCheckAt: Timestamp? = null,

    // ── App version ──
    val appVersion: String = "1.1.0",
    val appVersionCode: Int = 2
) {
    // Either condition is enough. For example, isCreator false with creatorStatus "Approved" still
    // yields true, because the comparison ignores case.
    val isApprovedCreator: Boolean
        get() = isCreator || creatorStatus.equals("approved", ignoreCase = true)

    // Adds only these two balances, so coins and creatorBalance are left out. For example, 10.5
    // plus 4.25 gives 14.75.
    val totalBalance: Double
        get() = walletBalance + winningsBalance
}
