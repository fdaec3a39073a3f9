/*
 * Plain unit tests that pin the rank, referral, state-restriction, formatting, device ID and UPI
 * helpers to exact values, run under Robolectric for the context the device ID test needs.
 */
package com.dalsatra.user.utils

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import android.provider.Settings
import com.dalsatra.user.data.model.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsRulesTest {

    @Test
    fun rankTiersLevelsAndProgress() {
        val xp = RankSystem.xpOf(User(totalMatches = 20, totalWins = 5, totalKills = 30, totalEarnings = 250.0))
        assertEquals(535, xp)
        // 535 XP is Silver while 499 is Bronze. Since xpToNext(535) is 965, the next tier starts
        // at 1500, and progress is (535 − 500) / (1500 − 500) = 0.035.
        assertEquals("Silver", RankSystem.tierOf(xp).name)
        assertEquals("Bronze", RankSystem.tierOf(499).name)
        assertEquals("Diamond", RankSystem.tierOf(7_000).name)
        // The top tier has no next tier, and progress is capped at 1.
        assertNull(RankSystem.nextTier(7_000))
        assertEquals(1f, RankSystem.progress(9_999))
        assertEquals(0.035f, RankSystem.progress(535), 1e-6f)
        assertEquals(965, RankSystem.xpToNext(535))
        // 250 points at 100 per level is two full levels plus a started one, so level 3, half way
        // through.
        assertEquals(3, RankSystem.passLevel(250, 100))
        assertEquals(0.5f, RankSystem.passProgress(250, 100))
        // A user with no matches has a K/D of 0, and a null user has 0 XP.
        assertEquals(0f, RankSystem.kd(User()))
        assertEquals(0, RankSystem.xpOf(null))
    }

    @Test
    fun referralCodeAndRulesInOrder() {
        // The code is a fixed prefix, then the name's letters upper-cased with digits dropped,
        // then the uid's last four characters upper-cased; an empty name becomes XXX.
        assertEquals("CODALX1234", ReferralGuard.generateReferralCode("Al3x", "uid-abc1234"))
        assertEquals("CODXXXABCD", ReferralGuard.generateReferralCode("", "zzabcd"))
        // The checks run in order: the same user wins over the same device, then a shared device,
        // then the device-used flag; only when all pass is the result Valid.
        assertEquals(ReferralValidationResult.SelfReferral, ReferralGuard.isValidReferral("u1", "d1", "u1", "d1", true))
        assertEquals(ReferralValidationResult.SameDevice, ReferralGuard.isValidReferral("u1", "d1", "u2", "d1", true))
        assertEquals(ReferralValidationResult.DeviceAlreadyUsed, ReferralGuard.isValidReferral("u1", "d1", "u2", "d2", true))
        assertEquals(ReferralValidationResult.Valid, ReferralGuard.isValidReferral("u1", "d1", "u2", "d2", false))
    }

    @Test
    fun restrictedStatesIgnoreCaseAndSpaces() {
        // Matching trims spaces and ignores case.
        assertTrue(StateRestriction.isRestricted("  telangana "))
        assertFalse(StateRestriction.isRestricted("Maharashtra"))
        assertTrue(StateRestriction.getRestrictionMessage("Assam").startsWith("⚠️ Assam does not permit"))
    }

    @Test
    fun moneyAndTextFormatting() {
        assertEquals("₹12.50", 12.5.toRupees())
        // Lakhs and thousands get one decimal, and amounts below a thousand show as a whole
        // number.
        assertEquals("₹2.5L", 250_000.0.toRupeesShort())
        assertEquals("₹1.5K", 1_500.toRupeesShort())
        assertEquals("₹999", 999.0.toRupeesShort())
        // Coin counts are cut down, not rounded: 1,999 shows as 1K and 2,500,000 as 2M.
        assertEquals("1K Coins", 1_999L.coinDisplay())
        assertEquals("2M Coins", 2_500_000L.coinDisplay())
        // An ellipsis is added only when the text is longer than the limit.
        assertEquals("abc…", "abcdef".truncate(3))
        assertEquals("abc", "abc".truncate(3))
    }

    @Test
    fun deviceIdFallsBackToAKeptUuidWhenAndroidIdIsTheSharedOne() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // When ANDROID_ID holds the value the helper rejects, the ID returned differs from it and
        // repeats on a second call, so it is kept; an ordinary ANDROID_ID is returned unchanged.
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        val first = DeviceUtils.getDeviceId(ctx)
        assertNotEquals("9774d56d682e549c", first)
        assertEquals(first, DeviceUtils.getDeviceId(ctx))
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", DeviceUtils.getDeviceId(ctx))
    }

    @Test
    fun upiLinksCarryEncodedPayeeAndTwoDecimalAmount() {
        val url = UpiQr.buildUpiUrl("merchant@ybl", "Dalsatra Esports", 100.5, "Wallet top up")
        // Payee and note are percent-encoded, with %20 for spaces, and the amount always has two
        // decimals.
        assertTrue(url, url.startsWith("upi://pay?pa=merchant%40ybl&pn=Dalsatra%20Esports&am=100.50&cu=INR&tn=Wallet%20top%20up&tr=COD"))
        val gpay = UpiQr.buildGPayUrl("merchant@ybl", "Dalsatra Esports", 50.0, "Wallet")
        assertTrue(gpay, gpay.startsWith("intent://pay?") && "am=50.00" in gpay && gpay.endsWith(";end"))
        // The QR bitmap is built at the requested size.
        val qr = UpiQr.generate("merchant@ybl", "Dalsatra", 10.0, size = 64)!!
        assertEquals(64, qr.width)
    }
}
