/*
 * Defines the five bottom-bar tabs, each pairing a Screen route with a label and an icon key that
 * the icon getter maps to a Material rounded icon. Because each tab takes its route from Screen, a
 * tab and its screen share one route string. The items list fixes the tab order.
 */
package com.dalsatra.user.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.TaskAlt
import androidx.compose.ui.graphics.vector.ImageVector

// ── Bottom Nav Items ──────────────────────────────────────────────────────────
sealed class BottomNavItem(val route: String, val label: String, val iconKey: String) {
    /** The tab's icon, picked by its icon key. */
    val icon: ImageVector
        get() = when (iconKey) {
            "home"    -> Icons.Rounded.Home
            "matches" -> Icons.Rounded.EmojiEvents
            "wallet"  -> Icons.Rounded.AccountBalanceWallet
            "tasks"   -> Icons.Rounded.TaskAlt
            else      -> Icons.Rounded.Person
        }

    object Home    : BottomNavItem(Screen.Home.route,        "Home",       "home")
    /**
     * The Matches tab uses the my_tournaments route, and its "matches" key maps to the EmojiEvents
     * icon.
     */
    object Matches : BottomNavItem(Screen.MyTournaments.route, "My Tournaments","matches")
    object Wallet  : BottomNavItem(Screen.Wallet.route,      "Wallet",     "wallet")
    object Tasks   : BottomNavItem(Screen.Tasks.route,       "Earn",       "tasks")
    /**
     * The "profile" key has no branch of its own, so it falls to the else case and gets the Person
     * icon, as any unmatched key would.
     */
    object Profile : BottomNavItem(Screen.Profile.route,     "Profile",    "profile")

    companion object {
        val items = listOf(Home, Matches, Wallet, Tasks, Profile)
    }
}
