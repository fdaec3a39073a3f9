/*
 * Holds one immutable snapshot of app-wide settings, covering theme, maintenance, announcement,
 * referral, wallet limits, duels, season pass, check-in streaks, creator rules and perks,
 * community links and the feedback prompt. Because it is a data class, two snapshots compare by
 * value, and copy() yields a variant with only chosen fields changed.
 */
package com.dalsatra.user.data.model

import com.dalsatra.user.utils.Constants

/**
 * Every parameter has a default, so the class also gets a no-argument constructor, and a snapshot
 * built with nothing set keeps every feature off: each Boolean defaults to false, each link and
 * URL is empty, and minVersionCode is 0. Referral coin amounts and the minimum withdrawal and
 * deposit default to values from Constants. The share text and withdrawal email hold placeholders
 * in braces such as {code}, {link}, {name} and {amount}, which are filled in outside this class.
 * The reward tracks are comma-separated strings: the free and premium pass tracks hold ten values
 * each, and the check-in track holds seven, rising from 2 to 50.
 */
data class AppConfigData(
    val appTheme: String = "naruto",
    val maintenanceMode: Boolean = false,
    val maintenanceMsg: String = "",
    val minVersionCode: Int = 0,
    val updateUrl: String = "",
    val announcementActive: Boolean = false,
    val announcementTitle: String = "",
    val announcementMsg: String = "",
    val announcementImageUrl: String = "",
    val referralRewardCoins: Long = Constants.REFERRAL_REWARD_COINS,
    val referralSignupCoins: Long = Constants.REFERRAL_SIGNUP_COINS,
    val referralShareText: String = "🔥 Play Free Fire tournaments on Sample Arena and win real cash! Use my referral code {code} to get bonus coins. Download: {link}",
    val referralAppLink: String = "",
    val minWithdrawal: Double = Constants.MIN_WITHDRAWAL_AMOUNT,
    val minDeposit: Double = Constants.MIN_DEPOSIT_AMOUNT,
    val allowDepositWithdrawal: Boolean = false,
    // UPI-based manual deposit fields
    val depositUpiId: String = "",
    val depositQrUrl: String = "",
    val depositNote: String = "Payment ke baad Transaction ID daal ke verify karo.",
    // Withdrawal email template
    val withdrawEmailSubject: String = "Your Sample Arena withdrawal",
    val withdrawEmailBody: String = "Hi {name},\nYour withdrawal of ₹{amount} is approved.\n{code}\nThank you for playing on Sample Arena!",
    // User-vs-user coin duels
    val duelEnabled: Boolean = false,
    val duelMinStake: Double = 10.0,
    val duelMaxStake: Double = 1000.0,
    val duelCommissionPercent: Double = 10.0,
    // Season Pass (levels + free/premium reward tracks)
    val seasonPassEnabled: Boolean = false,
    val seasonName: String = "Season 1",
    val passXpPerLevel: Int = 500,
    val passFreeRewardsCsv: String = "20,25,30,40,50,60,80,100,120,150",
    val passPremiumRewardsCsv: String = "50,60,80,100,130,160,200,260,340,500",
    // Daily check-in streak rewards
    val dailyStreakEnabled: Boolean = false,
    val checkinRewardsCsv: String = "2,3,5,8,12,20,50",
    // What's New text
    val whatsNew: String = "",
    // Creator program rules text
    val creatorRules: String =
        "1. Post one video/short featuring Sample Arena within 3 days of approval to verify your channel.\n" +
        "2. Keep your channel active — upload at least one Sample Arena short every 7 days.\n" +
        "3. Do not promote cheating, hacks or other apps in your Sample Arena content.\n" +
        "4. Breaking these rules will get your creator badge removed by admin.",
    // Minimum subscriber count for creator eligibility
    val creatorMinSubscribers: Long = 100L,
    val creatorMinVideos: Int = 0,
    val creatorMinAccountAgeDays: Int = 0,
    // Creator perks shown on the creator screen
    val creatorEntryDiscountPct: Int = 0,
    val creatorMonthlyRewardAmount: Double = 0.0,
    val creatorPerJoinReferralBonus: Double = 0.0,
    // Community links on the home screen, each shown when set and visible
    val instagramAdminLink: String = "",
    val isInstagramAdminLinkVisible: Boolean = false,
    val instagramClubLink: String = "",
    val isInstagramClubLinkVisible: Boolean = false,
    val whatsappLink: String = "",
    val isWhatsappLinkVisible: Boolean = false,
    // Feedback prompt; `feedbackPromptActive` switches it on or off
    val feedbackPromptActive: Boolean = false,
    val feedbackTitle: String = "Rate Sample Arena",
    val feedbackSubtitle: String = "Aapka anubhav kaisa raha? Suggestion dekar app ko aur behtar banayein!"
)
