package com.dalsatra.user.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Gavel
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.PrivacyTip
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SupportAgent
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive

/**
 * The caller passes in the navigation, link handling and logout state.
 */
private class ProfileScreenItem(
    val navController: NavController,
    val uriHandler: UriHandler,
    val showLogoutDialog: MutableState<Boolean>,
) {

    /**
     * This is an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each app row pushes its route with no popUpTo, so Back returns to this screen.
            ProfileMenuItem(Icons.Rounded.EmojiEvents, "My Tournaments", GoldColor) {
                navController.navigate(Screen.MyTournaments.route)
            }
            ProfileMenuItem(Icons.Rounded.AccountBalanceWallet, "Wallet & Transactions", NeonGreen) {
                navController.navigate(Screen.Wallet.route)
            }
            ProfileMenuItem(Icons.Rounded.Verified, "Creator Program", NeonViolet) {
                navController.navigate(Screen.Creator.route)
            }
            ProfileMenuItem(Icons.Rounded.Settings, "Settings", NeonCyan) {
                navController.navigate(Screen.Settings.route)
            }
            ProfileMenuItem(Icons.Rounded.SupportAgent, "Help & Support", NeonCyan) {
                navController.navigate(Screen.Support.route)
            }
            // The policy pages go through UriHandler, not NavController, so they are not app
            // routes and add nothing to the back stack.
            ProfileMenuItem(Icons.Rounded.PrivacyTip, "Privacy Policy", NeonViolet) {
                uriHandler.openUri("https://company.example/privacy")
            }
            ProfileMenuItem(Icons.Rounded.Gavel, "Terms & Conditions", NeonViolet) {
                uriHandler.openUri("https://company.example/terms")
            }
            // Logout only raises the shared dialog flag. The caller owns that state and shows the
            // confirmation, so this row never signs the user out by itself.
            ProfileMenuItem(Icons.Rounded.Logout, "Logout", StatusLive) { showLogoutDialog.value = true }
        }
    }
}
