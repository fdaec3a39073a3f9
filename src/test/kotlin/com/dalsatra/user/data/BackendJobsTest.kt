package com.dalsatra.user.data

import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import backend.SeedLoader
import com.dalsatra.user.data.model.Task
import com.dalsatra.user.data.preferences.AppPreferences
import com.dalsatra.user.data.repository.CreatorRepository
import com.dalsatra.user.data.repository.ChallengeRepository
import com.dalsatra.user.data.repository.SupportRepository
import com.dalsatra.user.data.repository.TaskRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.AuthViewModel
import com.dalsatra.user.viewmodel.ChallengeViewModel
import com.dalsatra.user.viewmodel.ProfileViewModel
import com.dalsatra.user.viewmodel.SpinOutcome
import com.dalsatra.user.viewmodel.TaskViewModel
import com.dalsatra.user.viewmodel.UpiDepositUi
import com.dalsatra.user.viewmodel.WalletViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** Each job that goes to a server, through its view model, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest : DataTest() {
    private val walletRepo = WalletRepository(db)

    init { BackendServer.start(); SeedLoader.load() }

    /** A new signed-in player whose profile also holds [extra]. */
    private fun player(name: String, vararg extra: Pair<String, Any>): String =
        signUp(name).also { uid -> runBlocking { db.collection("users").document(uid).update(mapOf(*extra)).await() } }

    private fun <T> result(read: () -> UiState<T>) = settle(read) { it !is UiState.Loading && it !is UiState.Idle }
    private fun taskVm() = TaskViewModel(TaskRepository(db), userRepo, authRepo, walletRepo)
    private fun walletVm() = WalletViewModel(walletRepo, authRepo, SupportRepository(db), userRepo)

    @Test fun checkInOncePerDay() {
        val uid = player("asha"); val vm = taskVm()
        vm.checkIn()
        assertEquals(UiState.Success(1 to 2L), result { vm.checkinState.value })
        vm.checkIn()
        assertEquals(UiState.Error("Already checked in today"), settle({ vm.checkinState.value }) { it is UiState.Error })
        assertEquals(2L, fields("users/$uid")!!["coins"])
    }

    @Test fun passClaimOnlyForAReachedLevel() {
        val uid = player("ravi", "totalWins" to 10L); val vm = taskVm()   // 500 XP: level 2
        vm.claimPass(3, "free")
        assertEquals(UiState.Error("Level not reached yet"), result { vm.passState.value })
        vm.claimPass(2, "free")
        assertEquals(UiState.Success(25L), settle({ vm.passState.value }) { it is UiState.Success })
        assertEquals(listOf("2:free"), fields("users/$uid")!!["claimedPassLevels"])
    }

    @Test fun spinPaysTheWheelsReward() {
        val uid = player("meera"); val vm = taskVm()
        vm.spin()
        val outcome = (result { vm.spinState.value } as UiState.Success<SpinOutcome>).data
        assertEquals(vm.wheelRewards[outcome.index], outcome.coins)
        assertEquals(outcome.coins, fields("users/$uid")!!["coins"] ?: 0L)
    }

    @Test fun withdrawalHeldAndRefusedOverBalance() {
        val uid = player("kabir", "winningsBalance" to 150.0); val vm = walletVm()
        vm.requestWithdrawal(120.0, "upi", "kabir@upi")
        assertEquals(UiState.Success(Unit), result { vm.withdrawalState.value })
        assertEquals(30.0, fields("users/$uid")!!["winningsBalance"])
        vm.requestWithdrawal(100.0, "upi", "kabir@upi")
        assertEquals(UiState.Error("Insufficient balance"), settle({ vm.withdrawalState.value }) { it is UiState.Error })
    }

    @Test fun redeemCodeOncePerPlayer() {
        val uid = player("zoya"); val vm = walletVm()
        vm.redeemCode(" welcome50 ")
        assertEquals(UiState.Success(50.0), result { vm.redeemState.value })
        vm.redeemCode("WELCOME50")
        assertEquals(UiState.Error("You have already used this code"), settle({ vm.redeemState.value }) { it is UiState.Error })
        assertEquals(50.0, fields("users/$uid")!!["walletBalance"])
    }

    @Test fun knownUpiPaymentCreditedOnceElseManual() {
        val uid = player("dev"); val vm = walletVm()
        vm.verifyUpiDeposit(100.0, "412345678901")
        assertEquals(UpiDepositUi.Credited(105.0), settle({ vm.upiState.value }) { it !is UpiDepositUi.Working })
        vm.verifyUpiDeposit(100.0, "412345678901")
        assertEquals(UpiDepositUi.Failed("This payment was already credited"), settle({ vm.upiState.value }) { it is UpiDepositUi.Failed })
        vm.verifyUpiDeposit(100.0, "999999999999")
        assertEquals(UpiDepositUi.NeedManual, settle({ vm.upiState.value }) { it is UpiDepositUi.NeedManual })
        assertEquals(105.0, fields("users/$uid")!!["walletBalance"])
    }

    @Test fun manualDepositScreenshotUploadedAndFiled() {
        val uid = player("om"); val vm = walletVm()
        vm.submitManualDeposit(250.0, " UTR77 ", byteArrayOf(5, 6))
        assertEquals(UpiDepositUi.ManualSubmitted, settle({ vm.upiState.value }) { it !is UpiDepositUi.Working })
        val request = runBlocking { db.collection("depositRequests").whereEqualTo("uid", uid).get().await() }.documents.single()
        assertEquals("UTR77", request.getString("txnId"))
        assertArrayEquals(byteArrayOf(5, 6), URL(request.getString("screenshotUrl")).readBytes())
    }

    @Test fun challengeStakesHeldAndRefunded() {
        val b = player("bhim", "walletBalance" to 100.0); authRepo.signOut()
        val a = player("arjun", "walletBalance" to 100.0)
        val vm = ChallengeViewModel(ChallengeRepository(db), authRepo, userRepo, walletRepo)
        fun done() = result { vm.state.value }.also { vm.resetState() }
        vm.create(60.0, "Free Fire", "1v1"); done()
        vm.create(30.0, "Free Fire", "1v1"); done()
        val ids = runBlocking { db.collection("challenges").whereEqualTo("createdBy", a).get().await() }
            .documents.associate { it.getDouble("stake") to it.id }
        vm.cancel(ids.getValue(30.0)); done()
        assertEquals(40.0, fields("users/$a")!!["walletBalance"])
        authRepo.signOut(); runBlocking { authRepo.loginWithEmail(mail("bhim"), "secret123") }
        vm.accept(ids.getValue(60.0))
        assertEquals(UiState.Success(Unit), done())
        assertEquals(40.0, fields("users/$b")!!["walletBalance"])
        assertEquals("accepted", fields("challenges/${ids.getValue(60.0)}")!!["status"])
    }

    @Test fun taskProofImageUploadedAndServed() {
        val uid = player("tara"); val vm = taskVm()
        val bytes = byteArrayOf(1, 2, 3, 4)
        vm.submitProof(Task(taskId = "task2", title = "Follow us on Instagram"), bytes)
        assertEquals(UiState.Success(Unit), result { vm.proofState.value })
        val proof = runBlocking { db.collection("taskProofs").whereEqualTo("uid", uid).get().await() }.documents.single()
        assertArrayEquals(bytes, URL(proof.getString("imageUrl")).readBytes())
    }

    @Test fun profilePhotoGoesToTheImageHost() {
        val uid = player("ira")
        val vm = ProfileViewModel(userRepo, authRepo, CreatorRepository(db), AppPreferences(ApplicationProvider.getApplicationContext()))
        vm.uploadPhoto(byteArrayOf(9, 8, 7))
        val url = settle({ fields("users/$uid")!!["photoUrl"] as String? }) { !it.isNullOrBlank() }
        assertArrayEquals(byteArrayOf(9, 8, 7), URL(url).readBytes())
    }

    @Test fun emailCodeWrongRefusedAndPasswordResetWithTheCode() {
        player("nina"); authRepo.signOut()
        val vm = AuthViewModel(authRepo, AppPreferences(ApplicationProvider.getApplicationContext()), ApplicationProvider.getApplicationContext())
        vm.sendOtp(mail("nina")); settle({ vm.otpSent.value }) { it }
        val wrong = if (BackendServer.lastOtpFor(mail("nina")) == "000000") "111111" else "000000"
        vm.verifyOtp(mail("nina"), wrong)
        assertEquals(UiState.Error("Invalid or expired code"), result { vm.otpState.value })
        vm.sendResetCode(mail("nina")); settle({ vm.resetCodeSent.value }) { it }
        vm.resetPassword(mail("nina"), BackendServer.lastOtpFor(mail("nina"))!!, "newpass99")
        assertEquals(UiState.Success(Unit), result { vm.resetState.value })
        assertEquals(true, runBlocking { authRepo.loginWithEmail(mail("nina"), "newpass99") }.isSuccess)
    }
}
