/*
 * Tests sign-up, login, referral rules, the ban flags and Google sign-in through AuthViewModel and
 * AuthRepository, each test starting with a cleared store. View-model calls are asynchronous, so
 * settle idles the main looper until authState leaves Loading; repository calls are suspend
 * functions run in runBlocking.
 */
package com.dalsatra.user.data

import androidx.test.core.app.ApplicationProvider
import com.dalsatra.user.data.preferences.AppPreferences
import com.dalsatra.user.utils.ReferralValidationResult
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.AuthViewModel
import java.util.Base64
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthTest : DataTest() {
    private val vm = AuthViewModel(authRepo, AppPreferences(ApplicationProvider.getApplicationContext()), ApplicationProvider.getApplicationContext())

    @Test fun signUpThenLogin() {
        vm.register("Asha", mail("asha"), "secret123", "9000000001", "Delhi", "")
        assertEquals(UiState.Success(Unit), settle({ vm.authState.value }) { it !is UiState.Loading })
        val uid = vm.currentUid!!
        val doc = fields("users/$uid")!!
        assertEquals("Asha", doc["name"]); assertEquals("Delhi", doc["state"])
        // The generated referral code is checked only by its prefix, so the rest may differ per
        // account.
        assertTrue((doc["referralCode"] as String).startsWith("CODASH"))
        // A non-blank fcmToken shows that registration also stored a messaging token on the user
        // document.
        assertTrue((doc["fcmToken"] as String).isNotBlank())
        assertEquals("Asha", authRepo.currentUser?.displayName)

        // resetState clears the earlier Success, otherwise settle would return the sign-up's
        // result immediately instead of the login's.
        vm.signOut(); vm.resetState()
        assertTrue(!vm.isLoggedIn)
        vm.login(mail("asha"), "secret123")
        assertEquals(UiState.Success(Unit), settle({ vm.authState.value }) { it !is UiState.Loading })
        assertEquals(uid, vm.currentUid)
    }

    @Test fun wrongPasswordRefused() {
        signUp("ravi"); authRepo.signOut()
        vm.login(mail("ravi"), "not-it")
        assertTrue(settle({ vm.authState.value }) { it !is UiState.Loading } is UiState.Error)
        assertNull(vm.currentUid)
    }

    @Test fun referralRulesOnSignUp() = runBlocking {
        val ownerUid = signUp("owner", deviceId = "dev-a")
        val code = fields("users/$ownerUid")!!["referralCode"] as String
        authRepo.signOut()

        // Returns the failure message of a sign-up attempt, or null when the sign-up succeeded.
        suspend fun refused(email: String, code: String, device: String) =
            authRepo.registerWithEmail("P", email, "secret123", "", "Goa", code, device).exceptionOrNull()?.message
        assertEquals(ReferralValidationResult.CodeNotFound.errorMessage(), refused(mail("x"), "CODNOPE0000", "dev-b"))
        // The owner's own device dev-a is refused even though the code is valid.
        assertEquals(ReferralValidationResult.SameDevice.errorMessage(), refused(mail("b"), code, "dev-a"))
        // The refused account was taken back, so its e-mail signs up again.
        val friend = signUp("b", deviceId = "dev-b", referralCode = code.lowercase())
        assertEquals(ownerUid, fields("users/$friend")!!["referredBy"])
        // The referred friend starts with 50 coins, and the owner's count and the code's usedCount
        // each rise to 1.
        assertEquals(50L, fields("users/$friend")!!["coins"])
        assertEquals(1L, fields("users/$ownerUid")!!["totalReferrals"])
        assertEquals(1L, fields("referrals/$code")!!["usedCount"])
        // dev-b already signed up the friend, so a third account from that device is refused even
        // with a valid code.
        assertEquals(ReferralValidationResult.DeviceAlreadyUsed.errorMessage(), refused(mail("c"), code, "dev-b"))
    }

    @Test fun banFlagAndReasonFollowUserDoc() = runBlocking {
        val uid = signUp("ban")
        // Each first() takes the current value of a fresh flow, so the second read has to reflect
        // the update made in between.
        assertEquals(false, authRepo.observeBanned().first())
        db.document("users/$uid").update(mapOf("isBanned" to true, "banReason" to "cheating"))
        assertEquals(true, authRepo.observeBanned().first())
        assertEquals("cheating", authRepo.observeBanReason().first())
    }

    @Test fun googleSignInCreatesProfileOnce() = runBlocking {
        // The token has three dot-separated parts, and only the middle one carries URL-safe Base64
        // JSON with email and name.
        val payload = Base64.getUrlEncoder().encodeToString("""{"email":"${mail("g")}","name":"Gita"}""".toByteArray())
        val token = "h.$payload.s"
        assertTrue(authRepo.signInWithGoogle(token, "dev-g", "Goa").isSuccess)
        val uid = authRepo.currentUser!!.uid
        assertEquals("Gita", fields("users/$uid")!!["name"])
        db.document("users/$uid").update(mapOf("coins" to 70L))
        authRepo.signOut()
        assertTrue(authRepo.signInWithGoogle(token, "dev-h", "Goa").isSuccess)
        // Signing in again with the same token keeps the coins set to 70, so the profile is not
        // recreated, while deviceId changes to the new device.
        assertEquals(70L, fields("users/$uid")!!["coins"])
        assertEquals("dev-h", fields("users/$uid")!!["deviceId"])
    }
}
