/*
 * Holds app-wide fixed values: contact and legal addresses, money and coin amounts, state lists,
 * and nested groups of string keys for Firestore collections, task, notification and transaction
 * types, and preference keys. The nested objects only group names and hold no state. Every const
 * val is inlined into its callers at compile time. The two lists are ordinary vals, built once
 * when Constants is first accessed.
 */
package com.dalsatra.user.utils

object Constants {

    const val APP_NAME           = "Dalsatra Esports"
    const val OTP_BACKEND_URL    = "https://otp-backend.example"
    const val SUPPORT_WHATSAPP   = "+91XXXXXXXXXX"
    const val SUPPORT_EMAIL      = "support@esports-site.example"
    const val PRIVACY_POLICY_URL = "https://esports-site.example/privacy"
    const val TERMS_URL          = "https://esports-site.example/terms"

    /**
     * The minimum amounts are Double while the coin values are Long, so mixing them in arithmetic
     * needs an explicit conversion.
     */
    const val MIN_DEPOSIT_AMOUNT    = 10.0
    const val MIN_WITHDRAWAL_AMOUNT = 100.0
    const val COINS_PER_RUPEE       = 10L
    const val REFERRAL_REWARD_COINS = 100L
    const val REFERRAL_SIGNUP_COINS = 50L

    /**
     * Each entry is spelled exactly as in INDIA_STATES, so a string match between the two lists
     * only holds while both spellings stay identical.
     */
    val RESTRICTED_STATES = listOf(
        "Andhra Pradesh", "Telangana",
        "Assam", "Odisha", "Nagaland", "Sikkim"
    )

    /**
     * Entries stay in alphabetical order; union territories are mixed in with the states.
     */
    val INDIA_STATES = listOf(
        "Andaman & Nicobar Islands", "Andhra Pradesh", "Arunachal Pradesh",
        "Assam", "Bihar", "Chandigarh", "Chhattisgarh",
        "Dadra & Nagar Haveli and Daman & Diu", "Delhi", "Goa",
        "Gujarat", "Haryana", "Himachal Pradesh",
        "Jammu & Kashmir", "Jharkhand", "Karnataka", "Kerala",
        "Ladakh", "Lakshadweep", "Madhya Pradesh", "Maharashtra",
        "Manipur", "Meghalaya", "Mizoram", "Nagaland",
        "Odisha", "Puducherry", "Punjab", "Rajasthan",
        "Sikkim", "Tamil Nadu", "Telangana", "Tripura",
        "Uttar Pradesh", "Uttarakhand", "West Bengal"
    )

    /**
     * These strings are the stored names themselves, so changing one makes the app look under a
     * different name rather than renaming existing data.
     */
    object FirestorePaths {
        const val USERS        = "users"
        const val TOURNAMENTS  = "tournaments"
        const val PARTICIPANTS = "participants"
        const val TASKS        = "tasks"
        const val TASK_PROGRESS= "taskProgress"
        const val WALLET_TXN   = "walletTransactions"
        const val REFERRALS    = "referrals"
        const val LEADERBOARD  = "leaderboard"
        const val NOTIFICATIONS= "notifications"
        const val CREATOR_APPS = "creatorApplications"
        const val CREATOR_REWARDS = "creatorRewards"
        const val MANAGERS     = "managers"
        const val DEVICE_REGISTRY = "deviceRegistry"
        const val APP_CONFIG   = "appConfig"
        const val BANNERS      = "banners"
    }

    object TaskTypes {
        /**
         * The same "referral" string also appears in NotifTypes and TxnTypes, so a bare value
         * cannot tell which group it came from.
         */
        const val REFERRAL  = "referral"
        const val DAILY     = "daily"
        const val MILESTONE = "milestone"
        const val INSTALL   = "install"
    }

    object NotifTypes {
        const val TOURNAMENT = "tournament"
        const val WALLET     = "wallet"
        const val REFERRAL   = "referral"
        const val SYSTEM     = "system"
    }

    object TxnTypes {
        const val PRIZE       = "prize"
        const val ENTRY_FEE   = "entry_fee"
        const val DEPOSIT     = "deposit"
        const val WITHDRAWAL  = "withdrawal"
        const val REFERRAL    = "referral"
        const val TASK        = "task"
        const val REFUND      = "refund"
    }

    /**
     * These are key names only; DeviceUtils stores its fallback ID under its own literal key in
     * its own preferences file.
     */
    object PrefKeys {
        const val FCM_TOKEN         = "fcm_token"
        const val USER_STATE        = "user_state"
        const val ONBOARDING_DONE   = "onboarding_done"
        const val STATE_CHECKED     = "state_restriction_checked"
        const val DEVICE_ID         = "device_id"
    }
}
