/*
 * Drives the whole app through MainActivity's launcher intent against the local backend and seeded
 * Firestore data. It covers a signed-in start, the maintenance and minimum-version gates, a banned
 * login, and notification delivery. Each test begins in start(): the backend is up, the local
 * Firestore cache is cleared, nobody is signed in, the seed is reloaded, the device is online and
 * onboarding is reset. Helpers then create signed-in users, change appConfig/global, launch the
 * activity and poll the UI by idling the main looper until the expected text appears.
 */
package com.dalsatra.user

import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import backend.SeedLoader
import com.dalsatra.user.data.preferences.AppPreferences
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The whole app from MainActivity's launcher intent, on the stand-ins and the seed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<DalsatraApp>()
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()

    @Before fun start() = runBlocking {
        BackendServer.start()
        db.clearPersistence().await()
        auth.signOut()
        SeedLoader.load()
        deviceOnline(app)
        AppPreferences(app).setOnboardingDone(false)   // a first start; the store outlives a test
    }

    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    /**
     * Each poll idles the main looper first, because Firestore callbacks and coroutines resume
     * there; the rule gives up after 30 seconds.
     */
    private fun waitFor(done: () -> Boolean) = rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    /**
     * Substring matching lets a longer text node count, for example a label with an emoji in front
     * of the searched words.
     */
    private fun waitForText(text: String) = waitFor { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Creates and signs in a fresh account, then writes its users document with the name Mina plus
     * any extra fields, so a test can start with flags such as isBanned already set; it returns
     * the uid.
     */
    private fun signedIn(vararg fields: Pair<String, Any>): String = runBlocking {
        val email = "p${System.nanoTime()}@test.example"
        val uid = auth.createUserWithEmailAndPassword(email, "secret12").await().user!!.uid
        db.collection("users").document(uid).set(mapOf("uid" to uid, "name" to "Mina", "email" to email) + fields).await()
        uid
    }

    /**
     * update fails if appConfig/global does not exist, so this depends on the seed having created
     * it; fields that are not named keep their values.
     */
    private fun config(vararg fields: Pair<String, Any>) = runBlocking { db.document("appConfig/global").update(mapOf(*fields)).await() }

    @Test fun signedInStartReachesHome() {
        signedIn()
        launch()
        waitForText(HOME)
    }

    @Test fun maintenanceAndAHigherMinimumVersionShowTheirGates() {
        config("maintenanceMode" to true, "maintenanceMsg" to "Back at six")
        // The first activity is paused, stopped and destroyed before the config changes, so only
        // one activity is on screen while the second gate is awaited.
        launch().also { waitForText("Back at six") }.pause().stop().destroy()
        // A minVersionCode one above this build's VERSION_CODE makes the running build too old:
        // for example, 7 against a build of 6.
        config("maintenanceMode" to false, "minVersionCode" to BuildConfig.VERSION_CODE + 1L)
        launch()
        waitForText("Update Required")
    }

    @Test fun aBannedAccountLoggingInSeesOnlyTheBanAndIsSignedOutOnExit() {
        signedIn("isBanned" to true, "banReason" to "Chargeback fraud")
        // The e-mail is read before signing out, because currentUser is null afterwards.
        val email = auth.currentUser!!.email!!
        auth.signOut()
        // With onboarding marked done, the launch is expected to show the login form, which is
        // awaited next.
        runBlocking { AppPreferences(app).setOnboardingDone(true) }
        val activity = launch().get()
        waitForText("Email Address")
        rule.onNodeWithText("Email Address").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput("secret12")
        rule.onNodeWithText("🍃 Login").performClick()
        waitForText("Chargeback fraud")
        // hasText without substring matches whole texts only, so no node reading exactly Wallet
        // shows the ban overlay replaced the app's main screens.
        assertTrue(rule.onAllNodes(hasText("Wallet")).fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Exit App").performClick()
        // Exit is expected both to finish the activity and to sign out, and the two checks confirm
        // each.
        waitFor { activity.isFinishing }
        assertNull(auth.currentUser)
    }

    @Test fun aNewNotificationPostsASystemNotificationWhoseRouteOpensItsScreen() {
        val uid = signedIn()
        val controller = launch()
        waitForText(HOME)
        // add() is not awaited; the waitFor below polls until the system notification has been
        // posted.
        db.collection("users").document(uid).collection("notifications")
            .add(mapOf("title" to "Room ready", "body" to "Join now", "route" to "wallet", "type" to "tournament", "createdAt" to Timestamp.now()))
        val shadowNm = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor { shadowNm.allNotifications.isNotEmpty() }
        val posted = shadowNm.allNotifications.single()
        // A notification of type tournament is posted on the tournament channel.
        assertEquals("dalsatra_tournament_channel", posted.channelId)
        // Back in the foreground the listener registers again: only a newer notification is shown.
        controller.pause().stop().restart().resume()
        db.collection("users").document(uid).collection("notifications")
            .add(mapOf("title" to "Results out", "type" to "tournament", "createdAt" to Timestamp.now()))
        // Waiting for at least two and then comparing sorted titles makes the check independent of
        // posting order, and it shows Room ready was not posted a second time.
        waitFor { shadowNm.allNotifications.size >= 2 }
        assertEquals(listOf("Results out", "Room ready"), shadowNm.allNotifications.map { shadowOf(it).contentTitle.toString() }.sorted())
        // savedIntent is the Intent held in the notification's PendingIntent, so this reads the
        // route extra that tapping it would deliver.
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals("wallet", open.getStringExtra(MainActivity.EXTRA_ROUTE))
        // The intent goes to the running activity through newIntent rather than a new launch, and
        // the wallet screen's text is awaited as proof of navigation.
        controller.newIntent(open)
        waitForText(WALLET)
    }

    private companion object {
        /**
         * Texts that identify the home and wallet screens.
         */
        const val HOME = "Live & Upcoming"
        const val WALLET = "➕ Add Money"
    }
}
