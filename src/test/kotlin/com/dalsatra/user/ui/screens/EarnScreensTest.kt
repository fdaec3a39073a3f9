/*
 * Drives the earn tab's task list, watch-to-earn and leaderboard screens through one navigation
 * host that shares a single TaskViewModel on Firestore and FirebaseAuth, then checks both the
 * rendered text and the stored documents. Each test starts BackendServer, clears local
 * persistence, loads seed data and then deletes every task, so the only tasks present are those
 * the test adds itself. Helpers write users, tasks and public profiles straight through Firestore
 * and block until each write completes. Each test writes its data before calling show, so the
 * screens read it on their first load.
 */
package com.dalsatra.user.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import backend.BackendServer
import backend.SeedLoader
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.TaskRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.screens.leaderboard.LeaderboardScreen
import com.dalsatra.user.ui.screens.tasks.TaskScreen
import com.dalsatra.user.ui.screens.tasks.WatchEarnScreen
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.TaskViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** The earn tab's screens with their real view model on the stand-ins and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class EarnScreensTest {
    /**
     * The rule hosts the composables in a ComponentActivity; the tests later use that activity's
     * Robolectric shadow to catch started activities and to return picker results.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val userRepo = UserRepository(db)

    /**
     * The server must be running before any store call. Persistence is cleared before seeding so
     * cached documents don't linger. The tasks are deleted after seeding so seeded tasks never
     * show up; the first test's single() call relies on there being exactly one task.
     */
    @Before fun start() = runBlocking {
        BackendServer.start()
        db.clearPersistence().await()
        SeedLoader.load()
        db.collection("tasks").get().await().documents.forEach { it.reference.delete().await() }
    }

    /**
     * The nanoTime email is new on every call, so each test gets a fresh account that was never
     * created before. Creating the account also signs it in as the current user. Because fields
     * come after the base map in the + expression, a key passed in replaces the default.
     */
    private fun signUp(vararg fields: Pair<String, Any>): String = runBlocking {
        val email = "p${System.nanoTime()}@test.example"
        val uid = auth.createUserWithEmailAndPassword(email, "secret12").await().user!!.uid
        db.collection("users").document(uid).set(mapOf("uid" to uid, "name" to "Mina", "email" to email) + fields).await()
        uid
    }

    /**
     * Every task starts active, with its id as its title; a field passed in overrides either
     * default.
     */
    private fun addTask(id: String, vararg fields: Pair<String, Any>) = runBlocking {
        db.collection("tasks").document(id).set(mapOf("taskId" to id, "isActive" to true, "title" to id) + fields).await()
    }

    private fun profile(uid: String, name: String, earnings: Double, wins: Long) = runBlocking {
        db.collection("publicProfiles").document(uid)
            .set(mapOf("uid" to uid, "name" to name, "totalEarnings" to earnings, "totalWins" to wins)).await()
    }

    /**
     * Returns null when the profile has no coins field, as it does right after signUp.
     */
    private fun coins(uid: String): Long? = runBlocking { db.collection("users").document(uid).get().await().getLong("coins") }

    /** The three screens in a NavHost, starting at [start], all on one real view model. */
    private fun show(start: String): TaskViewModel {
        val vm = TaskViewModel(TaskRepository(db), userRepo, AuthRepository(auth, db, userRepo), WalletRepository(db))
        rule.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = start) {
                composable(Screen.Tasks.route) { TaskScreen(nav, vm) }
                // The WatchEarn destination gets its task id from the route argument, or an empty
                // string when the argument is missing.
                composable(Screen.WatchEarn.route) { WatchEarnScreen(nav, it.arguments?.getString("taskId").orEmpty(), vm) }
                composable(Screen.Leaderboard.route) { LeaderboardScreen(nav, vm) }
            }
        }
        return vm
    }

    /**
     * Polls the semantics tree for up to 20 seconds; the text must match exactly unless substring
     * is set.
     */
    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun aTaskClaimedOnceCreditsItsCoinsAndASecondClaimIsRefused() {
        addTask("t1", "type" to "daily", "reward" to 20L)
        val uid = signUp()
        val vm = show(Screen.Tasks.route)
        waitFor("Claim")
        rule.onNodeWithText("Claim").performClick()
        waitFor("🎉 Reward claimed!")
        waitFor("✅ Completed")
        // signUp writes no coins, so 20 is exactly the task's reward and nothing more.
        assertEquals(20L, coins(uid))

        vm.claimTask(vm.tasks.value.single())   // the same claim sent again
        // The balance is checked again after the refusal, to show that the second claim was turned
        // down in the store and not only on screen.
        waitFor("❌ Already claimed")
        assertEquals(20L, coins(uid))
    }

    @Test fun aProofUploadIsStoredAsPending() {
        addTask("t2", "type" to "cpa", "reward" to 30L)
        val uid = signUp()
        show(Screen.Tasks.route)
        waitFor("📷 Upload Proof Screenshot")
        rule.onNodeWithText("📷 Upload Proof Screenshot").performClick()

        // Clicking upload launches a content picker for a result, which Robolectric records as the
        // next activity started for a result.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val picked = Uri.parse("content://gallery/proof.jpg")
        // The picked URI is made readable with the three bytes 7, 8, 9, so the uploaded file can
        // later be compared byte for byte.
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(byteArrayOf(7, 8, 9)) }
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))

        waitFor("⏳ Proof jaanch mein hai", substring = true)
        // single() fails unless exactly one proof document exists for this user.
        val proof = runBlocking { db.collection("taskProofs").whereEqualTo("uid", uid).get().await().documents.single() }
        assertEquals("t2", proof.getString("taskId"))
        assertEquals("pending", proof.getString("status"))
        // Downloading from the stored imageUrl and getting back the same three bytes shows that
        // the upload itself was saved.
        assertArrayEquals(byteArrayOf(7, 8, 9), URL(proof.getString("imageUrl")).readBytes())
    }

    @Test fun aCheckInCreditsTheDaysRewardAndShowsTheStreak() {
        // 86,400,000 ms is one day, so this is the previous calendar date in that zone, formatted
        // as yyyy-MM-dd. With a streak of 3 and that last date, the test expects today's check-in
        // to continue the streak as Day 4.
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale("en", "IN"))
            .apply { timeZone = TimeZone.getTimeZone("Asia/Kolkata") }
            .format(Date(System.currentTimeMillis() - 86_400_000L))
        val uid = signUp("checkinStreak" to 3L, "lastCheckinDate" to yesterday)
        show(Screen.Tasks.route)
        waitFor("Claim Day 4 reward")
        rule.onNodeWithText("Claim Day 4 reward").performClick()
        waitFor("✅ Day 4 check-in! +8 coins 🪙")
        waitFor("🔥 4-day streak")
        // Once claimed, the button changes to its "played" text and is disabled for the rest of
        // the day.
        rule.onNodeWithText("✅ Claimed — play again tomorrow").assertIsNotEnabled()
        // The profile had no coins, so 8 is the whole Day 4 reward.
        assertEquals(8L, coins(uid))
    }

    @Test fun aPassLevelAboveThePlayersLevelCannotBeClaimed() {
        val uid = signUp("totalWins" to 10L)   // 500 XP: pass level 2
        val vm = show(Screen.Tasks.route)
        waitFor("Level 2 • 500 XP")
        // L3 is above the player's level 2, so it must be disabled. Clicking a disabled node does
        // nothing, so passState stays Idle.
        rule.onNodeWithText("L3").assertIsNotEnabled().performClick()
        rule.waitForIdle()
        assertEquals(UiState.Idle, vm.passState.value)

        rule.onNodeWithText("L2").assertIsEnabled().performClick()
        waitFor("🎁 Season Pass reward! +25 coins 🪙")
        assertEquals(25L, coins(uid))
    }

    @Test fun theLeaderboardOrdersByEarningsThenWinsAndPinsThePlayersOwnRow() {
        val uid = signUp()
        // Charlie leads with 900. Bravo and Alpha tie at 500 and Bravo comes first on 3 wins
        // against 1. That makes the podium Bravo, Charlie, Alpha from the left. The list continues
        // with Delta at 100, the player at 50 and Echo at 10.
        profile("a", "Alpha", 500.0, 1); profile("b", "Bravo", 500.0, 3); profile("c", "Charlie", 900.0, 0)
        profile("d", "Delta", 100.0, 9); profile(uid, "Mina", 50.0, 2); profile("e", "Echo", 10.0, 0)
        show(Screen.Leaderboard.route)
        waitFor("You (Mina)")

        // Podium: second, first, third from the left; then the rows from rank 4.
        val left = listOf("BRAVO", "CHARLIE", "ALPHA").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.left }
        assertEquals(left.sorted(), left)
        val top = listOf("Delta", "Mina (You)", "Echo").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(top.sorted(), top)
        // The player's own row carries rank 5 in that order.
        rule.onNodeWithText("#5").assertExists()
    }

    @Test fun watchingToTheEndLetsTheTaskBeClaimedAndLeavingEarlyDoesNot() {
        // The task asks for 30 seconds of watching before it can be claimed.
        addTask("w1", "type" to "watch", "reward" to 15L, "videoId" to "abc123", "watchSeconds" to 30L)
        val uid = signUp()
        show(Screen.Tasks.route)
        waitFor("▶️ Watch to Earn")
        rule.onNodeWithText("▶️ Watch to Earn").performClick()
        rule.onNodeWithText("▶️ Watch 30s to Earn").performClick()
        // The started view intent carries the task's videoId in its URL.
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(rule.activity).nextStartedActivity.dataString)

        // Advancing the Compose clock moves the screen's timer without real waiting; 10 of the 30
        // seconds leaves the claim button hidden.
        rule.mainClock.advanceTimeBy(10_000)
        rule.onNodeWithText("Keep watching", substring = true).assertExists()
        rule.onNodeWithText("Claim 🎉").assertDoesNotExist()
        rule.onNodeWithContentDescription("Back").performClick()   // left early

        rule.onNodeWithText("▶️ Watch to Earn").performClick()
        rule.onNodeWithText("▶️ Watch 30s to Earn").performClick()   // the count starts over
        // 32 seconds passes the 30 required from the restarted count, so the claim button appears.
        rule.mainClock.advanceTimeBy(32_000)
        rule.onNodeWithText("Claim 🎉").performClick()
        waitFor("✅ Completed")
        assertEquals(15L, coins(uid))
    }
}
