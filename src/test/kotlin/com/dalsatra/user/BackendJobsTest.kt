package com.dalsatra.user

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import backend.SeedLoader
import com.dalsatra.user.data.model.Task
import com.dalsatra.user.data.model.User
import com.dalsatra.user.data.preferences.AppPreferences
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.ChallengeRepository
import com.dalsatra.user.data.repository.SupportRepository
import com.dalsatra.user.data.repository.TaskRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.AuthViewModel
import com.dalsatra.user.viewmodel.ChallengeViewModel
import com.dalsatra.user.viewmodel.SpinOutcome
import com.dalsatra.user.viewmodel.TaskViewModel
import com.dalsatra.user.viewmodel.UpiDepositUi
import com.dalsatra.user.viewmodel.WalletViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Each job that goes to a server, once, through its view model against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val userRepo = UserRepository(db)
    private val authRepo = AuthRepository(auth, db, userRepo)
    private val walletRepo = WalletRepository(db)

    @Before fun start() { BackendServer.start(); SeedLoader.load() }

    /** A new signed-in account with a profile holding [fields]. */
    private fun signUp(vararg fields: Pair<String, Any>): String = runBlocking {
        val email = "p${System.nanoTime()}@test.example"
        val uid = auth.createUserWithEmailAndPassword(email, "secret12").await().user!!.uid
        db.collection("users").document(uid).set(mapOf("uid" to uid, "name" to "P$uid", "email" to email) + fields).await()
        uid
    }

    private fun user(uid: String): User = runBlocking { db.collection("users").document(uid).get().await().toObject(User::class.java)!! }

    /** Runs the main looper until the view model's job is done. */
    private fun <T> settle(job: Job, value: () -> T): T {
        val until = System.currentTimeMillis() + 30_000
        while (!job.isCompleted && System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        shadowOf(Looper.getMainLooper()).idle()
        return value()
    }

    private fun taskVm() = TaskViewModel(TaskRepository(db), userRepo, authRepo, walletRepo)
    private fun walletVm() = WalletViewModel(walletRepo, authRepo, SupportRepository(db), userRepo)

    @Test fun checkInOncePerDay() {
        val uid = signUp(); val vm = taskVm()
        assertEquals(UiState.Success(1 to 2L), settle(vm.checkIn()) { vm.checkinState.value })
        assertEquals(UiState.Error("Already checked in today"), settle(vm.checkIn()) { vm.checkinState.value })
        assertEquals(2L, user(uid).coins)
    }

    @Test fun passClaimForAReachedLevel() {
        val uid = signUp("totalWins" to 10L); val vm = taskVm()   // 500 XP = level 2
        assertEquals(UiState.Error("Level not reached yet"), settle(vm.claimPass(3, "free")) { vm.passState.value })
        assertEquals(UiState.Success(25L), settle(vm.claimPass(2, "free")) { vm.passState.value })
        assertEquals(listOf("2:free"), user(uid).claimedPassLevels)
    }

    @Test fun spinPaysTheWheelsReward() {
        val uid = signUp(); val vm = taskVm()
        val outcome = (settle(vm.spin()) { vm.spinState.value } as UiState.Success<SpinOutcome>).data
        assertEquals(vm.wheelRewards[outcome.index], outcome.coins)
        assertEquals(outcome.coins, user(uid).coins)
    }

    @Test fun withdrawalIsHeldAndRefusedOverBalance() {
        val uid = signUp("winningsBalance" to 150.0); val vm = walletVm()
        assertEquals(UiState.Success(Unit), settle(vm.requestWithdrawal(120.0, "upi", "me@upi")) { vm.withdrawalState.value })
        assertEquals(30.0, user(uid).winningsBalance, 0.0)
        assertEquals(UiState.Error("Insufficient balance"), settle(vm.requestWithdrawal(100.0, "upi", "me@upi")) { vm.withdrawalState.value })
    }

    @Test fun redeemCodeOncePerUser() {
        val uid = signUp(); val vm = walletVm()
        assertEquals(UiState.Success(50.0), settle(vm.redeemCode(" welcome50 ")) { vm.redeemState.value })
        assertEquals(UiState.Error("You have already used this code"), settle(vm.redeemCode("WELCOME50")) { vm.redeemState.value })
        assertEquals(50.0, user(uid).walletBalance, 0.0)
    }

    @Test fun knownUpiPaymentIsCreditedOnce() {
        val uid = signUp(); val vm = walletVm()
        assertEquals(UpiDepositUi.Credited(100.0), settle(vm.verifyUpiDeposit(100.0, "412345678901")) { vm.upiState.value })
        assertEquals(UpiDepositUi.Failed("This payment was already credited"),
            settle(vm.verifyUpiDeposit(100.0, "412345678901")) { vm.upiState.value })
        assertEquals(UpiDepositUi.NeedManual, settle(vm.verifyUpiDeposit(100.0, "999999999999")) { vm.upiState.value })
        assertEquals(100.0, user(uid).walletBalance, 0.0)
    }

    @Test fun challengeStakesAreHeldAndRefunded() {
        val vm = ChallengeViewModel(ChallengeRepository(db), authRepo, userRepo, walletRepo)
        val b = signUp("walletBalance" to 100.0)
        val a = signUp("walletBalance" to 100.0)
        settle(vm.create(60.0, "Free Fire", "1v1")) { }
        settle(vm.create(30.0, "Free Fire", "1v1")) { }
        assertEquals(10.0, user(a).walletBalance, 0.0)
        val ids = runBlocking { db.collection("challenges").whereEqualTo("createdBy", a).get().await().documents }
            .associate { it.getDouble("stake") to it.id }
        settle(vm.cancel(ids.getValue(30.0))) { }
        assertEquals(40.0, user(a).walletBalance, 0.0)
        runBlocking { auth.signOut(); auth.signInWithEmailAndPassword(user(b).email, "secret12").await() }
        assertEquals(UiState.Success(Unit), settle(vm.accept(ids.getValue(60.0))) { vm.state.value })
        assertEquals(40.0, user(b).walletBalance, 0.0)
    }

    @Test fun taskProofImageIsUploadedAndServed() {
        val uid = signUp(); val vm = taskVm()
        val bytes = byteArrayOf(1, 2, 3, 4)
        assertEquals(UiState.Success(Unit), settle(vm.submitProof(Task(taskId = "task2", title = "Follow"), bytes)) { vm.proofState.value })
        val url = runBlocking { db.collection("taskProofs").whereEqualTo("uid", uid).get().await().documents.single().getString("imageUrl")!! }
        assertTrue(URL(url).readBytes().contentEquals(bytes))
    }

    @Test fun otpAndPasswordResetByEmailedCode() {
        signUp(); val email = auth.currentUser!!.email!!
        val vm = AuthViewModel(authRepo, AppPreferences(ApplicationProvider.getApplicationContext()), ApplicationProvider.getApplicationContext())
        settle(vm.sendOtp(email)) { }
        val wrong = if (BackendServer.lastOtpFor(email) == "000000") "111111" else "000000"
        assertEquals(UiState.Error("Invalid or expired code"), settle(vm.verifyOtp(email, wrong)) { vm.otpState.value })
        settle(vm.sendResetCode(email)) { }
        assertEquals(UiState.Success(Unit),
            settle(vm.resetPassword(email, BackendServer.lastOtpFor(email)!!, "newpass99")) { vm.resetState.value })
        runBlocking { auth.signOut(); auth.signInWithEmailAndPassword(email, "newpass99").await() }
    }
}
