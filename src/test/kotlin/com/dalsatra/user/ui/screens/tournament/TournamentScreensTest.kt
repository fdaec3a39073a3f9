package com.dalsatra.user.ui.screens.tournament

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.TournamentRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.viewmodel.MyTournamentsViewModel
import com.dalsatra.user.viewmodel.TournamentViewModel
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

@RunWith(RobolectricTestRunner::class)
class TournamentScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val userRepo = UserRepository(db)
    private val authRepo = AuthRepository(auth, db, userRepo)
    private val tRepo = TournamentRepository(db)
    private lateinit var nav: NavHostController
    private var player by mutableIntStateOf(0)   // bumped when another player takes the phone

    @Before fun reset() { runBlocking {
        db.clearPersistence().await(); auth.signOut();
        db.document("appConfig/global").set(mapOf("duelEnabled" to true, "duelMinStake" to 10.0, "duelMaxStake" to 1000.0, "duelCommissionPercent" to 10.0)).await()
        db.document("tournaments/t1").set(mapOf("title" to "Solo Clash", "gameMode" to "Solo", "entryFee" to 20L, "totalSlots" to 4L,
            "filledSlots" to 0L, "status" to "upcoming", "roomId" to "884201", "roomPassword" to "ds42")).await()
    } }

    /** Signs a new player up (and in) with this much in the wallet. */
    private fun signUp(name: String, wallet: Double): String = runBlocking {
        val uid = auth.createUserWithEmailAndPassword("$name.${System.nanoTime()}@mail.in", "secret123").await().user!!.uid
        db.document("users/$uid").set(mapOf("uid" to uid, "name" to name, "igName" to "${name}_ff", "igUid" to "5550", "walletBalance" to wallet)).await()
        rule.runOnIdle { player++ }
        uid
    }
    private fun field(path: String, name: String): Any? = runBlocking { db.document(path).get().await().get(name) }
    private fun count(collection: String) = runBlocking { db.collection(collection).get().await().documents.size }
    private fun type(index: Int, text: String) = rule.onAllNodes(hasSetTextAction())[index].performTextInput(text)
    private fun tap(text: String) = rule.onNodeWithText(text, substring = true).performScrollTo().performClick()

    private fun show(start: String) = rule.setContent {
        nav = rememberNavController()
        NavHost(nav, start) {
            composable(Screen.WaitingRoom.route) { key(player) { WaitingRoomScreen(nav, "t1", remember { TournamentViewModel(tRepo, authRepo, userRepo) }) } }
            composable(Screen.MatchChat.route) { key(player) { MatchChatScreen(nav, "t1", remember { TournamentViewModel(tRepo, authRepo, userRepo) }) } }
            composable(Screen.MatchResult.route) { key(player) { MatchResultScreen(nav, "t1", remember { TournamentViewModel(tRepo, authRepo, userRepo) }) } }
            composable(Screen.MyTournaments.route) { key(player) { MyTournamentsScreen(nav, remember { MyTournamentsViewModel(tRepo, authRepo) }) } }
        }
    }

    @Test fun aChatMessageShowsForBothPlayers() {
        signUp("ravi", 0.0)
        show(Screen.MatchChat.route)
        type(0, "gg wp")
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("gg wp").fetchSemanticsNodes().isNotEmpty() }
        signUp("meera", 0.0)
        rule.waitUntil(5_000) { rule.onAllNodesWithText("ravi").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("gg wp").assertExists()
    }

    @Test fun aSubmittedResultIsStored() {
        val uid = signUp("ravi", 0.0)
        runBlocking { db.document("tournaments/t1/participants/$uid").set(mapOf("uid" to uid, "seat" to 1L)).await() }
        show(Screen.MatchResult.route)
        type(0, "https://img.example/r.png"); type(1, "7"); type(2, "2")
        tap("Submit Result")
        rule.waitUntil(5_000) { field("tournaments/t1/participants/$uid", "rank") == 2L }
        assertEquals(7L, field("tournaments/t1/participants/$uid", "kills"))
        rule.onNodeWithText("✅ Sent: rank #2", substring = true).assertExists()
    }

}
