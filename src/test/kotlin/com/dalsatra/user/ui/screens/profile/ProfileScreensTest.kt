/*
 * Compose UI tests, run under Robolectric on a tall screen, for the profile, edit, support,
 * creator, settings and privacy screens. Each screen is driven through its real view model against
 * the data layer that DataTest sets up. Every test signs up its own account when the class is
 * built and renders one screen with show, inside a NavHost that also holds a Login destination.
 * The test acts through text, labels and content descriptions, then checks both the screen and the
 * stored user, ticket and application documents. One lazily built ProfileViewModel is shared by
 * the screens that take it.
 */
package com.dalsatra.user.ui.screens.profile

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.dalsatra.user.data.DataTest
import com.dalsatra.user.data.preferences.AppPreferences
import com.dalsatra.user.data.repository.CreatorRepository
import com.dalsatra.user.data.repository.SupportRepository
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.viewmodel.ProfileViewModel
import com.dalsatra.user.viewmodel.SupportViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w420dp-h2400dp")
class ProfileScreensTest : DataTest() {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh account; later checks
     * on users/$uid and on mail("prof") refer to this one.
     */
    private val uid = signUp("prof")
    /**
     * Lazy, so the view model is only built when a test first hands it to a screen, after the
     * sign-up above has run.
     */
    private val profileVm by lazy {
        ProfileViewModel(userRepo, authRepo, CreatorRepository(db), AppPreferences(ApplicationProvider.getApplicationContext()))
    }

    /** Shows [screen] at [start] in a NavHost that also has Login; gives the current route. */
    private fun show(start: String, screen: @Composable (NavHostController) -> Unit): () -> String? {
        // Assigned during the first composition; the returned lambda reads it, so it may only be
        // called after setContent has composed.
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = start) {
                composable(start) { screen(nav) }
                // Gives navigation away from a screen, such as after account deletion, a real
                // target whose route a test can poll.
                composable(Screen.Login.route) { Text("login screen") }
            }
        }
        return { nav.currentDestination?.route }
    }

    /**
     * Polls the semantics tree for up to five seconds until at least one node matches; on timeout
     * waitUntil throws and the test fails.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(5_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun openEditForm() {
        show(Screen.Profile.route) { ProfileScreen(it, profileVm) }
        // Waits for the account name to appear, so the stored profile has loaded before the edit
        // form is opened.
        waitFor(hasText("prof"))
        rule.onNodeWithContentDescription("Edit profile").performClick()
    }

    @Test fun profileEditIsSavedAndShown() {
        openEditForm()
        // Fields are found by their label text together with the set-text action, so plain text
        // elsewhere with the same words does not match.
        rule.onNode(hasSetTextAction() and hasText("Full Name")).performTextReplacement("Kai Storm")
        rule.onNode(hasSetTextAction() and hasText("In-Game Name")).performTextReplacement("KaiFF")
        rule.onNodeWithText("Save").performClick()
        // Success is checked four ways: the message, the new name in the profile view, the Save
        // button gone because the form closed, and the stored in-game name.
        waitFor(hasText("✅ Profile updated"))
        rule.onNodeWithText("Kai Storm").assertExists()
        rule.onNodeWithText("Save").assertDoesNotExist()
        assertEquals("KaiFF", fields("users/$uid")!!["igName"])
    }

    @Test fun avatarEmblemChoiceIsSaved() {
        openEditForm()
        rule.onNodeWithContentDescription("Emblem 3").performClick()
        // The third emblem in the picker is stored as index 2: the labels count from one and the
        // stored values from zero.
        rule.waitUntil(5_000) { fields("users/$uid")!!["photoUrl"] == "emblem:2" }
    }

    @Test fun galleryPhotoUploadEndsWithTheUrlSaved() {
        // Starts the backend the upload goes to; the config document written next supplies the
        // image key the upload reads.
        BackendServer.start()
        put("appConfig/global", mapOf("imgbbApiKey" to "local-image-key"))
        openEditForm()
        rule.onNodeWithText("📷 Upload Photo from Gallery").performClick()
        // Robolectric opens no real picker. The test takes the intent the screen launched for a
        // result and answers it with RESULT_OK and a content Uri whose stream yields three bytes.
        val activity = shadowOf(rule.activity)
        val picked = Uri.parse("content://media/photo/1")
        shadowOf(rule.activity.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(7, 8, 9)))
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Polls until photoUrl becomes an http URL, then downloads it and expects exactly the
        // three bytes, so the picked file was uploaded unchanged.
        val url = settle({ fields("users/$uid")!!["photoUrl"].toString() }) { it.startsWith("http") }
        assertEquals(listOf<Byte>(7, 8, 9), URL(url).readBytes().toList())
    }

    @Test fun supportQuestionIsStoredAndTheAdminAnswerShows() {
        put("supportLinks/help", mapOf("label" to "Help centre", "url" to "help.example/rules"))
        show(Screen.Support.route) { SupportScreen(it, SupportViewModel(SupportRepository(db), authRepo, userRepo)) }
        // A link that no installed app opens is passed over.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).checkActivities(true)
        waitFor(hasText("Help centre"))
        // Clicking the link must not throw even though no activity resolves it; the steps after it
        // only work if the screen carried on.
        rule.onNodeWithText("Help centre").performClick()
        rule.onNodeWithText("💬  Ask Support").performClick()
        // The padding spaces are typed on purpose; the stored question is expected trimmed.
        rule.onNode(hasSetTextAction()).performTextReplacement("  Prize not credited  ")
        rule.onNodeWithText("💬  Send to Support").performClick()
        waitFor(hasText("Waiting for admin reply…"))
        // single() fails on zero or several tickets, so exactly one ticket was stored for this
        // account.
        val ticket = runBlocking { db.collection("supportTickets").whereEqualTo("uid", uid).get().await() }.documents.single()
        assertEquals("Prize not credited", ticket.getString("question"))
        // Writes the answer straight into the ticket. The screen then shows it with no further
        // action, so it must be following the ticket live.
        runBlocking { db.collection("supportTickets").document(ticket.id).update(mapOf("answer" to "Credited now", "status" to "answered")).await() }
        waitFor(hasText("Admin: Credited now"))
    }

    @Test fun creatorApplicationNeedsTheLinkAndIsStoredAsPending() {
        show(Screen.Creator.route) { CreatorScreen(it, profileVm) }
        val inputs = rule.onAllNodes(hasSetTextAction())   // link, subscribers, channel name
        // "1,500" is expected to be stored as the Long 1500, so the comma is dropped when parsing.
        inputs[1].performTextReplacement("1,500")
        inputs[2].performTextReplacement("Kai Clips")
        // With subscribers and channel name filled but no link, the button stays disabled; filling
        // the link alone then enables it.
        rule.onNodeWithText("Submit Application").assertIsNotEnabled()
        inputs[0].performTextReplacement("https://yt.example/@kai")
        rule.onNodeWithText("Submit Application").assertIsEnabled().performClick()
        waitFor(hasText("Application Pending"))
        val app = fields("creatorApplications/$uid")!!
        assertEquals(listOf("pending", "Kai Clips", "https://yt.example/@kai", 1500L),
            listOf(app["status"], app["ytChannelName"], app["ytChannelLink"], app["ytSubscribers"]))
    }

    @Test fun theReferralCodeSettingsCopiesRegistersAFriend() {
        show(Screen.Settings.route) { SettingsScreen(it, profileVm) }
        // Waits until the loaded user has a non-empty referral code, so the copy click has
        // something to copy.
        settle({ profileVm.user.value?.referralCode }) { !it.isNullOrEmpty() }
        rule.onNodeWithText("Copy Referral Code").performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        val code = clipboard.primaryClip!!.getItemAt(0).text.toString()
        // Signs out first, since signUp signs the new account in; the friend's document must then
        // point back at the first account.
        authRepo.signOut()
        val friend = signUp("friend", referralCode = code)
        assertEquals(uid, fields("users/$friend")!!["referredBy"])
    }

    @Test fun deleteAccountSignsOutAndRemovesTheAccount() {
        val route = show(Screen.PrivacySettings.route) { PrivacySettingsScreen(it, profileVm) }
        rule.onNodeWithText("Delete Account").performClick()
        rule.onNodeWithText("Delete permanently").performClick()
        // Polls the route until deletion has navigated to Login; after that the session, the user
        // document and the login credentials must all be gone.
        rule.waitUntil(5_000) { route() == Screen.Login.route }
        assertNull(auth.currentUser)
        assertNull(fields("users/$uid"))
        assertTrue(runBlocking { authRepo.loginWithEmail(mail("prof"), "secret123") }.isFailure)
    }
}
