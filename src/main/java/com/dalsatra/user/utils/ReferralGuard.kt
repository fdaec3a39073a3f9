/*
 * Holds the referral checks and the referral-code format as pure functions with no Android or
 * storage dependencies.
 */
package com.dalsatra.user.utils

import java.util.Locale

object ReferralGuard {
    
    // Pure logic: encapsulates the referral rules for testability
    
    fun isValidReferral(
        currentUid: String,
        currentDeviceId: String,
        referrerUid: String,
        referrerDeviceId: String,
        hasDeviceAlreadyUsedReferral: Boolean
    ): ReferralValidationResult {
        // The checks run in order and the first match wins, so a self-referral from the same
        // device reports SelfReferral.
        if (currentUid == referrerUid) {
            return ReferralValidationResult.SelfReferral
        }
        if (currentDeviceId == referrerDeviceId) {
            return ReferralValidationResult.SameDevice
        }
        if (hasDeviceAlreadyUsedReferral) {
            return ReferralValidationResult.DeviceAlreadyUsed
        }
        return ReferralValidationResult.Valid
    }
    
    fun generateReferralCode(name: String, uid: String): String {
        // Letters are filtered after taking three characters, so "Al1ce" gives "AL", padded to
        // "ALX". With a uid ending "23xy", the code is "CODALX23XY".
        val prefix = name.take(3).uppercase(Locale.ROOT).filter { it.isLetter() }.padEnd(3, 'X')
        val suffix = uid.takeLast(4).uppercase(Locale.ROOT)
        return "COD$prefix$suffix"
    }
}
