/*
 * Compose UI tests, under Robolectric, for the tournament detail, waiting-room, room, chat,
 * result, my-tournaments and challenge screens, built on the shared FirebaseFirestore and
 * FirebaseAuth instances. Before each test, reset clears the store and signs out, then writes a
 * duel config and one upcoming tournament, t1, with a fee of 20 and four slots. signUp creates and
 * signs in a player with chosen balances and bumps player. show hosts every screen in a NavHost
 * where each destination is wrapped in key(player), so a sign-up during a test rebuilds the open
 * screen and its remembered view model for the new user. Tests act through visible text, then read
 * the stored documents with field and count.
 */
package com.dalsatra.user.ui.screens.tournament

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import backend.BackendServer
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.ChallengeRepository
import com.dalsatra.user.data.repository.SupportRepository
import com.dalsatra.user.data.repository.TournamentRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.viewmodel.ChallengeViewModel
import com.dalsatra.user.viewmodel.MyTournamentsViewModel
import com.dalsatra.user.viewmodel.TournamentViewModel
import com.dalsatra.user.viewmodel.WalletViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class TournamentScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * getInstance returns process-wide instances, so without reset, data and sign-ins would carry
     * from one test to the next.
     */
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val userRepo = UserRepository(db)
    private val authRepo = AuthRepository(auth, db, userRepo)
    private val tRepo = TournamentRepository(db)
    /**
     * Set inside show's composition; tests read it only after show has run.
     */
    private lateinit var nav: NavHostController
    private var player by mutableIntStateOf(0)   // bumped when another player takes the phone

    @Before fun reset() { runBlocking {
        // Clears the stored data and the signed-in user left by any earlier test before seeding.
        db.clearPersistence().await(); auth.signOut()
        // Stakes must fall between 10 and 1000; aStakeOutsideTheLimitsIsNotPosted uses 5 to fall
        // below the minimum.
        db.document("appConfig/global").set(mapOf("duelEnabled" to true, "duelMinStake" to 10.0, "duelMaxStake" to 1000.0, "duelCommissionPercent" to 10.0)).await()
        // Seeded as upcoming with no seats filled; a test that needs a live tournament changes the
        // status itself.
        db.document("tournaments/t1").set(mapOf("title" to "Solo Clash", "gameMode" to "Solo", "entryFee" to 20L, "totalSlots" to 4L,
            "filledSlots" to 0L, "status" to "upcoming", "roomId" to "884201", "roomPassword" to "ds42")).await()
    } }

    /** Signs a new player up (and in) with this much in the wallet (and in winnings). */
    private fun signUp(name: String, wallet: Double, winnings: Double = 0.0): String = runBlocking {
        // nanoTime keeps each email unique, so several sign-ups in one test or run never collide;
        // creating the user also signs it in.
        val uid = auth.createUserWithEmailAndPassword("$name.${System.nanoTime()}@mail.in", "secret123").await().user!!.uid
        db.document("users/$uid").set(mapOf("uid" to uid, "name" to name, "igName" to "${name}_ff", "igUid" to "5550", "walletBalance" to wallet,
            "winningsBalance" to winnings)).await()
        // Runs on the UI thread; once a screen is shown, the change recomposes it under the new
        // player.
        rule.runOnIdle { player++ }
        uid
    }
    /**
     * Reads one field and gives null when the document or the field is missing; the refused-join
     * test relies on that null.
     */
    private fun field(path: String, name: String): Any? = runBlocking { db.document(path).get().await().get(name) }
    private fun count(collection: String) = runBlocking { db.collection(collection).get().await().documents.size }
    /**
     * Inputs are picked by their position among the text fields in the composition, so reordering
     * the inputs on a screen breaks these tests.
     */
    private fun type(index: Int, text: String) = rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text)
    /**
     * Matches on a substring of the text; it fails if no node or more than one node matches.
     */
    private fun tap(text: String) = rule.onNodeWithText(text, substring = true).performClick()

    private fun show(start: String) = rule.setContent {
        nav = rememberNavController()
        NavHost(nav, start) {
            // key(player) drops everything remembered below it when player changes, so a fresh
            // view model is built and reads the newly signed-in user.
            composable(Screen.TournamentDetail.route) { key(player) {
                // The tournament id is fixed to t1, the document that reset writes.
                TournamentDetailScreen(nav, "t1", remember { TournamentViewModel(tRepo, authRepo, userRepo) },
                    remember { WalletViewModel(WalletRepository(db), authRepo, SupportRepository(db), userRepo) })
            } }
            composable(Screen.WaitingRoom.route) { key(player) { WaitingRoomScreen(nav, "t1", remember { TournamentViewModel(tRepo, authRepo, userRepo) }) } }
            composable(Screen.RoomId.route) { key(player) { RoomIdScreen(nav, "t1", remember { TournamentViewModel(tRepo, authRepo, userRepo) }) } }
            composable(Screen.MatchChat.route) { key(player) { MatchChatScreen(nav, "t1", remember { TournamentViewModel(tRepo, authRepo, userRepo) }) } }
            composable(Screen.MatchResult.route) { key(player) { MatchResultScreen(nav, "t1", remember { TournamentViewModel(tRepo, authRepo, userRepo) }) } }
            composable(Screen.MyTournaments.route) { key(player) { MyTournamentsScreen(nav, remember { MyTournamentsViewModel(tRepo, authRepo) }) } }
            composable(Screen.Challenge.route) { key(player) {
                ChallengeScreen(nav, remember { ChallengeViewModel(ChallengeRepository(db), authRepo, userRepo, WalletRepository(db)) })
            } }
        }
    }

    // A taller screen keeps the join dialog's seats and button in view.
    @Config(qualifiers = "h1200dp")
    @Test fun anApprovedCreatorJoinsALiveTournamentForTheShownFeeHoldsTheSeatAndListsIt() {
        val uid = signUp("ravi", 100.0)
        runBlocking {
            // Made ongoing so the join goes into a live tournament, and the creator discount is
            // set before the screen loads.
            db.document("tournaments/t1").update("status", "ongoing").await()
            db.document("users/$uid").update(mapOf("creatorStatus" to "approved", "creatorDiscountPercent" to 12L)).await()
        }
        show(Screen.TournamentDetail.route)
        // 20 with 12% off is 17.60, shown and charged as 18.
        rule.onNodeWithText("for ₹18 (12% OFF)", substring = true).performScrollTo().performClick()
        // Picks seat 2 in the join dialog; the participant document must then record that seat.
        rule.onNodeWithText("2").performScrollTo().performClick()
        rule.onNodeWithText("✅ Confirm Join").performClick()
        // 100 minus the charged 18 leaves 82.
        rule.waitUntil(5_000) { field("users/$uid", "walletBalance") == 82.0 }
        assertEquals(2L, field("tournaments/t1/participants/$uid", "seat"))
        // The enter button leads to the waiting room, which lists this player as "You" with the
        // in-game name that signUp derived.
        rule.onNodeWithText("Enter ", substring = true).performScrollTo().performClick()
        rule.onNodeWithText("You (ravi_ff)").assertExists()
        assertEquals(Screen.WaitingRoom.route, nav.currentDestination?.route)
        // Navigates directly; the Live tab must then list the joined tournament.
        rule.runOnIdle { nav.navigate(Screen.MyTournaments.route) }
        rule.onNodeWithText("Live", substring = true).performClick()
        rule.onNodeWithText("Solo Clash").assertExists()
    }

    // A taller screen keeps the join dialog's seats and button in view.
    @Config(qualifiers = "h1200dp")
    @Test fun joinWithTooLittleBalanceIsRefused() {
        // 5 in the wallet against a fee of 20.
        val uid = signUp("ravi", 5.0)
        show(Screen.TournamentDetail.route)
        rule.onNodeWithText("for ₹20", substring = true).performScrollTo().performClick()
        rule.onNodeWithText("2").performScrollTo().performClick()
        rule.onNodeWithText("✅ Confirm Join").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Insufficient balance").fetchSemanticsNodes().isNotEmpty() }
        // The refusal leaves the balance untouched and writes no seat, which field reports as
        // null.
        assertEquals(5.0, field("users/$uid", "walletBalance"))
        assertEquals(null, field("tournaments/t1/participants/$uid", "seat"))
    }

    @Test fun aChatMessageShowsForBothPlayers() {
        signUp("ravi", 0.0)
        show(Screen.MatchChat.route)
        type(0, "gg wp")
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("gg wp").fetchSemanticsNodes().isNotEmpty() }
        // Signing up a second player rebuilds the chat screen under that account; the first
        // player's name must then show as the sender, with the message still listed.
        signUp("meera", 0.0)
        rule.waitUntil(5_000) { rule.onAllNodesWithText("ravi").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("gg wp").assertExists()
    }

    @Test fun aSubmittedResultIsStored() {
        val uid = signUp("ravi", 0.0)
        // A participant record with a seat is written first, so the result has a record to be
        // stored on.
        runBlocking { db.document("tournaments/t1/participants/$uid").set(mapOf("uid" to uid, "seat" to 1L)).await() }
        show(Screen.MatchResult.route)
        // The inputs in order are the screenshot link, kills and rank; the numbers are expected
        // back as Longs.
        type(0, "https://img.example/r.png"); type(1, "7"); type(2, "2")
        tap("Submit Result")
        rule.waitUntil(5_000) { field("tournaments/t1/participants/$uid", "rank") == 2L }
        assertEquals(7L, field("tournaments/t1/participants/$uid", "kills"))
        rule.onNodeWithText("✅ Sent: rank #2", substring = true).assertExists()
    }

    @Test fun aHackerReportIsStored() {
        signUp("ravi", 0.0)
        show(Screen.RoomId.route)
        // The button sits below the fold of the test's small screen and the room screen does not scroll.
        rule.onNodeWithText("Report Hacker", substring = true).performSemanticsAction(SemanticsActions.OnClick)
        type(0, "cheater99"); type(1, "aimbot")
        rule.onNodeWithText("Submit Report").performClick()
        // Exactly one report document must appear.
        rule.waitUntil(5_000) { count("hackerReports") == 1 }
        rule.onNodeWithText("Report submitted", substring = true).assertExists()
    }

    @Test fun challengesHoldAndReturnStakes() {
        BackendServer.start()
        val a = signUp("ravi", 100.0)
        show(Screen.Challenge.route)
        type(0, "50"); tap("Challenge post karo")
        // Posting 50 from a wallet of 100 holds the stake at once, leaving 50.
        rule.waitUntil(5_000) { field("users/$a", "walletBalance") == 50.0 }
        // The ₹110 shown can be staked: the deposit goes first, then winnings, and a refund returns each part.
        val b = signUp("meera", 10.0, winnings = 100.0)
        type(0, "50"); tap("Challenge post karo")
        // The second player has 10 in deposit and 100 in winnings; 10 comes from the deposit and
        // 40 from winnings, leaving 0 and 60.
        rule.waitUntil(5_000) { field("users/$b", "winningsBalance") == 60.0 }
        assertEquals(0.0, field("users/$b", "walletBalance"))
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Cancel & refund"))
        tap("Cancel & refund")
        // The refund puts 40 back into winnings, making 100, and 10 back into the deposit.
        rule.waitUntil(5_000) { field("users/$b", "winningsBalance") == 100.0 }
        assertEquals(10.0, field("users/$b", "walletBalance"))
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Accept", substring = true))
        tap("Accept")
        // Accepting the open challenge of 50 takes the same split again, 10 from the deposit and
        // 40 from winnings, so 0 and 60 remain.
        rule.waitUntil(5_000) { field("users/$b", "winningsBalance") == 60.0 }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Challenge post karo", substring = true))
        // 70 is more than the 60 now available, so the post is refused and winnings stay at 60.
        type(0, "70"); tap("Challenge post karo")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Insufficient balance", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(60.0, field("users/$b", "winningsBalance"))
        val statuses = runBlocking { db.collection("challenges").get().await().documents.map { it.getString("status") } }
        // Compared as a set, so the refused post added no document with any other status, and the
        // two challenges ended accepted and cancelled.
        assertEquals(setOf("accepted", "cancelled"), statuses.toSet())
    }

    @Test fun aStakeOutsideTheLimitsIsNotPosted() {
        val uid = signUp("ravi", 100.0)
        show(Screen.Challenge.route)
        // 5 is below the configured minimum of 10, so the error shows, nothing is posted and no
        // money is held.
        type(0, "5"); tap("Challenge post karo")
        rule.onNodeWithText("❌ Minimum stake ₹10").assertExists()
        assertEquals(0, count("challenges"))
        assertEquals(100.0, field("users/$uid", "walletBalance"))
    }
}
