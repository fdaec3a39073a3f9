/*
 * Renders shared composables on a plain ComponentActivity and checks their behaviour: bottom-bar
 * navigation, the update screen opening its URL, the maintenance message fallback, the banned
 * overlay, the announcement's don't-show-again choice, and password masking. @Config sets the
 * plain Application class, so the app's own application class is not created for these checks.
 */
package com.dalsatra.user.ui.components

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.dalsatra.user.ui.navigation.BottomNavItem
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.ThemeState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedUiTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    @Test fun bottomBarNavigatesToEachTab() {
        lateinit var nav: NavHostController
        rule.setContent {
            nav = rememberNavController()
            CompositionLocalProvider(LocalAppTheme provides ThemeState(isNaruto = false)) {
                Scaffold(bottomBar = { DalsatraBottomBar(nav) }) { pad ->
                    NavHost(nav, startDestination = Screen.Home.route, modifier = Modifier.padding(pad)) {
                        // Each tab route gets a simple screen that shows its route, which the loop
                        // below looks for.
                        BottomNavItem.items.forEach { item -> composable(item.route) { Text("screen ${item.route}") } }
                    }
                }
            }
        }
        (BottomNavItem.items.drop(1) + BottomNavItem.Home).forEach { item ->
            rule.onNodeWithText(item.label).performClick()
            // The loop clicks every tab except the start one and then Home last, so each click is
            // a real navigation and the return to Home is checked too.
            rule.waitForIdle()
            assertEquals(item.route, nav.currentDestination?.route)
            rule.onNodeWithText("screen ${item.route}").assertExists()
        }
    }

    @Test fun forceUpdateOpensTheUpdateUrl() {
        var opened = ""
        rule.setContent {
            // The UriHandler provided through LocalUriHandler records the URI instead of opening
            // it.
            CompositionLocalProvider(LocalUriHandler provides object : UriHandler { override fun openUri(uri: String) { opened = uri } }) {
                ForceUpdateScreen(updateUrl = "https://example.org/app.apk")
            }
        }
        rule.onNodeWithText("Update Required").assertExists()
        rule.onNodeWithText("Update Now").performClick()
        assertEquals("https://example.org/app.apk", opened)
    }

    @Test fun maintenanceShowsTheAdminMessageOrTheDefault() {
        // message is snapshot state, so assigning it later recomposes the screen without calling
        // setContent again.
        var message by mutableStateOf("Back at 6 PM")
        rule.setContent { MaintenanceScreen(message) }
        rule.onNodeWithText("Under Maintenance").assertExists()
        rule.onNodeWithText("Back at 6 PM").assertExists()
        // A message of only whitespace counts as absent and brings up the default text.
        message = " "
        rule.onNodeWithText("The app is under maintenance. Please try again in a little while.").assertExists()
    }

    @Test fun bannedOverlayShowsReasonAndExits() {
        var exited = false
        rule.setContent { BannedOverlay(onExit = { exited = true }, reason = "Cheating") }
        rule.onNodeWithText("Account Suspended").assertExists()
        rule.onNodeWithText("Reason: Cheating").assertExists()
        rule.onNodeWithText("Exit App").performClick()
        assertEquals(true, exited)
    }

    @Test fun announcementClosesWithDontShowAgainChoice() {
        var closedWith: Boolean? = null
        rule.setContent { AnnouncementPopup("Season 2", "New maps are live", "", onClose = { closedWith = it }) }
        rule.onNodeWithText("New maps are live").assertExists()
        // Ticking the choice before Got it makes onClose receive true.
        rule.onNodeWithText("Dobara mat dikhao (Don't show again)").performClick()
        rule.onNodeWithText("Got it 👍").performClick()
        assertEquals(true, closedWith)
    }

    @Test fun passwordFieldHidesUntilToggled() {
        rule.setContent {
            // The visibility flag lives in the composition, so the field's toggle callback can
            // flip it and recompose.
            var show by remember { mutableStateOf(false) }
            DalsatraTextField("secret1", {}, "Password", Icons.Rounded.Lock,
                isPassword = true, showPassword = show, onTogglePassword = { show = !show })
        }
        // Reads EditableText of the single editable node; while masked it holds one bullet per
        // character, which is 7 for secret1.
        fun shown() = rule.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text
        assertEquals("•".repeat(7), shown())
        // Clicking the icon described as Show password flips the flag, so the field then shows the
        // plain text.
        rule.onNodeWithContentDescription("Show password").performClick()
        assertEquals("secret1", shown())
    }
}
