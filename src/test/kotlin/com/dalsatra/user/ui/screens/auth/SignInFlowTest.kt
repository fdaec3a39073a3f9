/*
 * Exercises registration with a referral code and emailed OTP, a wrong OTP, a wrong password,
 * sign-in with a device Google account, password reset, and the signed-out start through
 * onboarding. Screens sit in one navigation host on a single shared AuthViewModel, so state
 * carries from one auth screen to the next. Each test starts BackendServer, clears Firestore's
 * local persistence and signs out, so no user carries over. OTP codes are read back from
 * BackendServer.lastOtpFor. Every wait drains the main looper so that view-model coroutines
 * resuming there can move on.
 */
package com.dalsatra.user.ui.screens.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.dalsatra.user.data.preferences.AppPreferences
import com.dalsatra.user.data.repository.AuthRepository
import com.dalsatra.user.data.repository.UserRepository
import com.dalsatra.user.data.repository.WalletRepository
import com.dalsatra.user.data.repository.TournamentRepository
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.screens.onboarding.OnboardingScreen
import com.dalsatra.user.ui.screens.splash.SplashScreen
import com.dalsatra.user.viewmodel.AuthViewModel
import com.dalsatra.user.viewmodel.HomeViewModel
import com.dalsatra.user.viewmodel.MainViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The sign-in screens with their real view model on the Auth, Firestore and backend stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInFlowTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val userRepo = UserRepository(db)
    private val authRepo = AuthRepository(auth, db, userRepo)
    private val prefs = AppPreferences(context)
    /**
     * One view model serves every screen in a test, so a registration started on one screen is
     * finished on the OTP screen.
     */
    private val vm = AuthViewModel(authRepo, prefs, context)
    private lateinit var nav: NavHostController

    @Before fun start() {
        BackendServer.start()
        runBlocking { db.clearPersistence().await() }
        auth.signOut()
    }

    /** The auth screens in one NavHost, opened at [start]; Home is a marker. */
    private fun show(start: String) = rule.setContent {
        // The controller is kept in a field so tests can read the current route.
        nav = rememberNavController()
        NavHost(nav, startDestination = start) {
            composable(Screen.Login.route) { LoginScreen(nav, vm) }
            composable(Screen.Register.route) { RegisterScreen(nav, vm) }
            composable(Screen.ForgotPassword.route) { ForgotPasswordScreen(nav, vm) }
            composable(Screen.Otp.route) { OtpScreen(nav, it.arguments?.getString("email").orEmpty(), vm) }
            composable(Screen.Home.route) { Text("home") }
        }
    }

    /**
     * Scrolls the node into view when it sits in a scrollable container; runCatching ignores the
     * failure for nodes that are not.
     */
    private fun node(text: String) = rule.onNodeWithText(text).also { runCatching { it.performScrollTo() } }
    private fun type(label: String, text: String) = node(label).performTextInput(text)
    private fun click(text: String) = node(text).performClick()
    /** Waits, running the main looper (where the view model resumes), until [done]. */
    private fun waitFor(done: () -> Boolean) = rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    private fun waitForText(text: String) = waitFor { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    private fun waitForRoute(route: String) = waitFor { nav.currentDestination?.route == route }
    /**
     * Waits until the server has recorded a code for this email, which happens only after the
     * screen has sent its request.
     */
    private fun codeFor(email: String): String {
        waitFor { BackendServer.lastOtpFor(email) != null }
        return BackendServer.lastOtpFor(email)!!
    }
    /**
     * The account is created and then signed out, so the test begins signed out while the account
     * exists.
     */
    private fun account(email: String, password: String) = runBlocking {
        auth.createUserWithEmailAndPassword(email, password).await(); auth.signOut()
    }

    @Test fun registerWithReferralCodeThenOtpLandsSignedIn() {
        runBlocking {
            // A referrer profile and a referral document with usedCount 0. The test types
            // "friend1" in lowercase and still expects it to resolve to the FRIEND1 owner.
            db.collection("users").document("ref1").set(mapOf("uid" to "ref1", "deviceId" to "other-device")).await()
            db.collection("referrals").document("FRIEND1").set(mapOf("ownerUid" to "ref1", "usedCount" to 0L)).await()
        }
        show(Screen.Register.route)
        type("Full Name", "Asha")
        type("Email Address", "asha@test.example")
        type("Password (min 6)", "secret12")
        // Opening the state dropdown first makes its options available to click.
        click("Select your state"); click("Delhi")
        type("Referral Code (optional)", "friend1")
        click("🍃 Register")
        type("Enter 6-digit OTP", codeFor("asha@test.example"))
        click("UNLOCK SHINOBI ARENA")
        waitForRoute(Screen.Home.route)
        assertEquals("asha@test.example", auth.currentUser?.email)
        val profile = runBlocking { db.collection("users").document(auth.currentUser!!.uid).get().await() }
        assertEquals("ref1", profile.getString("referredBy"))
    }

    @Test fun wrongOtpShowsTheError() {
        show(Screen.Otp.createRoute("ravi@test.example"))
        val code = codeFor("ravi@test.example")
        // The typed code always differs from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type("Enter 6-digit OTP", if (code == "000000") "111111" else "000000")
        click("UNLOCK SHINOBI ARENA")
        waitForText("Invalid or expired code")
        // A failed code keeps the user on the OTP route.
        assertEquals(Screen.Otp.route, nav.currentDestination?.route)
    }

    @Test fun loginWithWrongPasswordShowsTheError() {
        account("meera@test.example", "secret12")
        show(Screen.Login.route)
        type("Email Address", "meera@test.example")
        type("Password", "wrong-one")
        click("🍃 Login")
        waitForText("The password is wrong.")
        // A failed login leaves no current user.
        assertEquals(null, auth.currentUser)
    }

    @Test fun googleSignInWithTheDeviceAccountLandsSignedIn() {
        // Adds a Google-type account to the shadow AccountManager; the test expects Google sign-in
        // to use this account.
        shadowOf(AccountManager.get(context)).addAccount(Account("dev@test.example", "com.google"))
        show(Screen.Login.route)
        click("Select your state"); click("Goa")
        click("Continue with Google")
        waitForRoute(Screen.Home.route)
        val profile = runBlocking { db.collection("users").document(auth.currentUser!!.uid).get().await() }
        // The new profile stores the device account's email and the state picked before signing
        // in.
        assertEquals("dev@test.example" to "Goa", profile.getString("email") to profile.getString("state"))
    }

    @Test fun forgotPasswordResetsAndTheNewPasswordLogsIn() {
        account("kabir@test.example", "oldpass1")
        show(Screen.Login.route)
        click("Forgot password?")
        type("Email Address", "kabir@test.example")
        click("🍃 Send Recovery Code")
        type("6-digit code", codeFor("kabir@test.example"))
        type("New Password (min 6)", "newpass9")
        type("Confirm Password", "newpass9")
        click("🍃 Restore Password")
        waitForText("Password Changed!")
        click("BACK TO LOGIN")
        type("Email Address", "kabir@test.example")
        type("Password", "newpass9")
        click("🍃 Login")
        waitForRoute(Screen.Home.route)
        assertEquals("kabir@test.example", auth.currentUser?.email)
    }

    @Test fun signedOutStartPassesOnboardingOnceThenGoesToLogin() {
        // Resetting the flag makes the splash route to onboarding on the first run.
        runBlocking { prefs.setOnboardingDone(false) }
        val main = MainViewModel(authRepo, userRepo, context)
        val home = HomeViewModel(TournamentRepository(db), WalletRepository(db), userRepo, authRepo)
        // run is the key around the host; increasing it throws away the host and builds it again,
        // like a fresh start at Splash.
        var run by mutableIntStateOf(0)
        rule.setContent {
            key(run) {
                nav = rememberNavController()
                NavHost(nav, startDestination = Screen.Splash.route) {
                    composable(Screen.Splash.route) { SplashScreen(nav, vm, home, main) }
                    composable(Screen.Onboarding.route) { OnboardingScreen(nav, vm) }
                    composable(Screen.Login.route) { Text("login") }
                    composable(Screen.Register.route) { Text("register") }
                }
            }
        }
        waitForRoute(Screen.Onboarding.route)
        // The two clicks move from the first onboarding page to the third.
        click("🍃 NEXT"); click("🍃 NEXT")   // the third page shows the theme's prize art above both pills
        rule.onNodeWithContentDescription("Prize scroll art").assertIsDisplayed()
        rule.onNodeWithText("DAILY SCAN").assertIsDisplayed()
        // Skip leads from onboarding to Register.
        rule.onNodeWithText("Skip").performClick()
        waitForRoute(Screen.Register.route)
        // The test waits for the stored flag before restarting; otherwise the rebuilt splash could
        // still read it as false.
        waitFor { runBlocking { prefs.isOnboardingDone.first() } }
        // After the restart the splash sends the signed-out user straight to Login, skipping
        // onboarding.
        run++
        waitForRoute(Screen.Login.route)
    }
}
