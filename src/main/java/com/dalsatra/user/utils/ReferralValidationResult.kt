package com.dalsatra.user.utils

/**
 * Result of referral code validation before credit.
 */
sealed class ReferralValidationResult {
    /** Validation passed — proceed with credit. */
    object Valid : ReferralValidationResult()

    /** User tried to use their own referral code. */
    object SelfReferral : ReferralValidationResult()

    /** Referrer and referred are on the same device. */
    object SameDevice : ReferralValidationResult()

    /** A referral code has already been used on this device. */
    object DeviceAlreadyUsed : ReferralValidationResult()

    /** Referral code does not exist in the system. */
    object CodeNotFound : ReferralValidationResult()

    /** Get a user-friendly error message for the failure reason. */
    fun errorMessage(): String =
        when (this) {
            is Valid -> ""
            is SelfReferral -> "You can't use your own referral code! 😅"
            is SameDevice -> "Referral rewards aren't allowed from the same device."
            is DeviceAlreadyUsed -> "A referral code has already been used on this device."
            is CodeNotFound -> "Invalid referral code. Please check again."
        }
}
