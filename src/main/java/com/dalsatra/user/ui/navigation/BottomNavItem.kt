package com.dalsatra.user.ui.navigation

// ── Bottom Nav Items ──────────────────────────────────────────────────────────
sealed class BottomNavItem(val route: String, val label: String, val iconRes: String) {
    /**
     * Each tab reuses its Screen route, so the tab's route and the screen's route are always the
     * same string.
     */
    object Home    : BottomNavItem(Screen.Home.route,        "Home",       "home")
    /**
     * The object is named Matches, but it routes to MyTournaments and uses the "matches" icon key.
     */
    object Matches : BottomNavItem(Screen.MyTournaments.route, "My Tournaments","matches")
    object Wallet  : BottomNavItem(Screen.Wallet.route,      "Wallet",     "wallet")
    object Tasks   : BottomNavItem(Screen.Tasks.route,       "Earn",       "tasks")
    object Profile : BottomNavItem(Screen.Profile.route,     "Profile",    "profile")

    companion object {
        /**
         * Challenge and Creator have no entry here, so they have no bottom tab.
         */
        val items = listOf(Home, Matches, Wallet, Tasks, Profile)
    }
}
