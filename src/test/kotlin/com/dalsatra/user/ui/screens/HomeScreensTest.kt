/*
 * Runs the home, notification, spin and feedback screens in a navigation host on Firestore and
 * FirebaseAuth, each with its real view model, and checks where navigation lands and what is
 * stored. Every test first registers a fresh account through AuthRepository.registerWithEmail and
 * takes its uid from the signed-in user, so the screens read that player's profile. The settle
 * helper keeps draining the main looper and Compose until a value read from the UI, the nav
 * controller or Firestore meets a condition. Routes a test navigates to but doesn't render show a
 * plain "at route" marker, so arrival is checked by route.
 */
package com.dalsatra.user.ui.screens

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import backend.SeedLoader
import com.dalsatra.user.data.preferences.AppPreferences
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.CreatorRepository
import com.dalsatra.user.data.repository.TaskRepository
import com.dalsatra.user.data.repository.TournamentRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.screens.home.HomeScreen
import com.dalsatra.user.ui.screens.home.SubmitFeedbackScreen
import com.dalsatra.user.ui.screens.notification.NotificationScreen
import com.dalsatra.user.ui.screens.spin.SpinScreen
import com.dalsatra.user.viewmodel.HomeViewModel
import com.dalsatra.user.viewmodel.MainViewModel
import com.dalsatra.user.viewmodel.ProfileViewModel
import com.dalsatra.user.viewmodel.TaskViewModel
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The plain Application class takes the place of the app's own application class. The tall screen
 * qualifier gives long screens room to lay out their content.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h2400dp")
class HomeScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val userRepo = UserRepository(db)
    private val authRepo = AuthRepository(auth, db, userRepo)
    private val walletRepo = WalletRepository(db)
    private lateinit var uid: String
    private lateinit var nav: NavHostController

    @Before fun start() {
        // Signing out first means no user from an earlier test is still current when the new
        // account registers.
        db.clearPersistence(); auth.signOut()
        BackendServer.start()
        SeedLoader.load()
        val email = "home${System.nanoTime()}@mail.test"   // accounts outlive the store's reset
        // getOrThrow makes setup fail at once if registration returns a failure.
        runBlocking { authRepo.registerWithEmail("Home Player", email, "secret123", "9000000000", "Delhi", "", "dev-$email").getOrThrow() }
        uid = auth.currentUser!!.uid
    }

    /** The screen under test at [start], and [more] screens, in a NavHost whose other routes show their own name; UpdateBanner finds its view model, built on the real repositories, in the store. */
    private fun show(start: String, vararg more: Pair<String, @Composable () -> Unit>, screen: @Composable () -> Unit) {
        // A private store owned by the test. The factory below creates the MainViewModel once and
        // keeps it in this store under its class, so any later lookup of that class in the same
        // store returns that instance.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        ViewModelProvider.create(owner, viewModelFactory {
            initializer { MainViewModel(authRepo, userRepo, ApplicationProvider.getApplicationContext()) }
        })[MainViewModel::class]
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = start) {
                (listOf(start to screen) + more).forEach { (r, s) -> composable(r) { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { s() } } }
                listOf(Screen.TournamentDetail.route, Screen.Wallet.route).forEach { r -> composable(r) { Text("at $r") } }
            }
        }
    }

    /**
     * Loops until done(read()) is true: drain the main looper, wait for Compose to idle, then
     * read. It fails with the last value after 10 seconds.
     */
    private fun <T> settle(read: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle(); rule.waitForIdle()
            val value = read()
            if (done(value)) return value
            if (System.currentTimeMillis() > end) fail("still $value")
            // The short pause lets backend replies arriving on other threads land before the next
            // read.
            Thread.sleep(10)
        }
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun fields(path: String) = runBlocking { db.document(path).get().await().data }

    /**
     * Returns 0 when coins is absent or not a number.
     */
    private fun coins() = (fields("users/$uid")!!["coins"] as? Number)?.toLong() ?: 0L

    @Test fun homeListsSeededTournamentsSearchNarrowsAndCardOpensDetail() {
        show(Screen.Home.route) { HomeScreen(nav, HomeViewModel(TournamentRepository(db), walletRepo, userRepo, authRepo)) }
        settle({ shown("Evening Solo Clash") && shown("Squad Showdown") }) { it }
        // Typing "squad" into the search field should hide the solo tournament card and keep the
        // squad one.
        rule.onNode(hasSetTextAction()).performTextInput("squad")
        settle({ shown("Evening Solo Clash") }) { !it }
        rule.onNodeWithText("Squad Showdown", substring = true).performClick()
        assertEquals(Screen.TournamentDetail.route, settle({ nav.currentDestination?.route }) { it != Screen.Home.route })
        // The tapped card passes the seeded tournament's id as the tid argument.
        assertEquals("t2", nav.currentBackStackEntry?.arguments?.getString("tid"))
    }

    @Test fun notificationTapMarksItReadAndOpensItsRoute() {
        runBlocking {
            // The notification is written unread, with a target route, before the screen loads.
            db.document("users/$uid/notifications/n1").set(mapOf("title" to "Prize credited", "route" to Screen.Wallet.route,
                "isRead" to false, "createdAt" to Timestamp.now())).await()
        }
        show(Screen.Notifications.route) {
            NotificationScreen(nav, ProfileViewModel(userRepo, authRepo, CreatorRepository(db), AppPreferences(ApplicationProvider.getApplicationContext())))
        }
        settle({ shown("Prize credited") }) { it }
        rule.onNodeWithText("Prize credited").performClick()
        assertEquals(Screen.Wallet.route, settle({ nav.currentDestination?.route }) { it != Screen.Notifications.route })
        // Besides navigating, the tap writes isRead true to the notification's document.
        assertEquals(true, fields("users/$uid/notifications/n1")!!["isRead"])
    }

    @Test fun theDrawersSpinEntryOpensTheWheelWhoseSpinCreditsTheCoinsItShowsOnceADay() {
        // The balance is read first, because registration may already credit coins.
        val before = coins()
        show(Screen.Home.route, Screen.Spin.route to { SpinScreen(nav, TaskViewModel(TaskRepository(db), userRepo, authRepo, walletRepo)) }) {
            HomeScreen(nav, HomeViewModel(TournamentRepository(db), walletRepo, userRepo, authRepo))
        }
        // The drawer's entries are composed while it is closed; the tap goes to the entry's click action.
        rule.onNodeWithText("Ninja Fortune Wheel").performSemanticsAction(SemanticsActions.OnClick)
        settle({ nav.currentDestination?.route }) { it == Screen.Spin.route }
        rule.onNodeWithText("🎡 SPIN NOW").performClick()
        // A result like "won +20" yields 20 from the +digits match. "Nothing this time" yields 0.
        // Anything else returns null, so settle keeps waiting.
        val won = settle({ textOf("won +")?.let { Regex("\\+(\\d+)").find(it)!!.groupValues[1].toLong() }
            ?: if (shown("Nothing this time")) 0L else null }) { it != null }!!
        assertEquals(before + won, coins())
        // A second spin on the same day must be refused and leave the balance unchanged.
        rule.onNodeWithText("🎡 SPIN NOW").performClick()
        settle({ shown("Already spun today") }) { it }
        assertEquals(before + won, coins())
    }

    /**
     * Joins the text values of the first node that contains part, or returns null when there is
     * none.
     */
    private fun textOf(part: String) = rule.onAllNodesWithText(part, substring = true).fetchSemanticsNodes()
        .firstOrNull()?.config?.get(SemanticsProperties.Text)?.joinToString()

    @Test fun feedbackNeedsARatingAndARatedOneIsStoredWithThePlayersName() {
        show(Screen.SubmitFeedback.route) { SubmitFeedbackScreen(nav, HomeViewModel(TournamentRepository(db), walletRepo, userRepo, authRepo)) }
        // Submit stays disabled until a star rating is chosen.
        rule.onNodeWithText("Submit Feedback 🚀").assertIsNotEnabled()
        // Index 3 is the fourth empty star, so the rating becomes 4.
        rule.onAllNodesWithText("☆")[3].performClick()
        // The leading and trailing spaces are expected to be trimmed from the stored text.
        rule.onNode(hasSetTextAction()).performTextInput("  Great matches ")
        rule.onNodeWithText("Submit Feedback 🚀").performClick()
        settle({ shown("Thank you for your feedback") }) { it }
        // single() requires exactly one feedback document in the collection.
        val stored = runBlocking { db.collection("feedbacks").get().await().documents.single().data!! }
        assertEquals(listOf(4L, "Great matches", uid, "Home Player"),
            listOf((stored["rating"] as Number).toLong(), stored["feedback"], stored["uid"], stored["userName"]))
    }
}
