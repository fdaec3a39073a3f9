/*
 * Lists each route as a sealed object holding its route string. Routes with a {placeholder}
 * segment are patterns, and their createRoute builds a concrete path by putting the argument where
 * the placeholder sits. The pattern and the built path must therefore keep the same prefix.
 */
package com.dalsatra.user.ui.navigation

// ── Route Definitions ─────────────────────────────────────────────────────────
sealed class Screen(val route: String) {
    object Splash             : Screen("splash")
    object Onboarding         : Screen("onboarding")
    object Login             : Screen("login")
    object Register          : Screen("register")
    object ForgotPassword    : Screen("forgot_password")
    object Otp               : Screen("otp/{email}") {
        fun createRoute(email: String) = "otp/$email"
    }

    // Main tabs
    object Home           : Screen("home")
    object Challenge      : Screen("challenge")
    object Creator        : Screen("creator")
    object MyTournaments  : Screen("my_tournaments")
    object Wallet         : Screen("wallet")
    object Tasks          : Screen("tasks")

    // Profile section
    object Profile        : Screen("profile")
    object Leaderboard    : Screen("leaderboard")
    object Support        : Screen("support")
    object Faq            : Screen("faq")
    object Settings       : Screen("settings")
    object PrivacySettings: Screen("privacy_settings")
    object SubmitFeedback : Screen("submit_feedback")
    object Notifications  : Screen("notifications")

    // Tournament flow
    object TournamentDetail : Screen("tournament/{tid}") {
        /**
         * Each tournament-flow route takes the same tid under its own prefix, so createRoute("42")
         * gives tournament/42 here, and lobby/42, room/42, result/42 or chat/42 below.
         */
        fun createRoute(tid: String) = "tournament/$tid"
    }
    object WaitingRoom : Screen("lobby/{tid}") {
        fun createRoute(tid: String) = "lobby/$tid"
    }
    object RoomId : Screen("room/{tid}") {
        fun createRoute(tid: String) = "room/$tid"
    }
    object MatchResult : Screen("result/{tid}") {
        fun createRoute(tid: String) = "result/$tid"
    }
    object MatchChat : Screen("chat/{tid}") {
        fun createRoute(tid: String) = "chat/$tid"
    }

    // Wallet flows
    object AddMoney       : Screen("add_money")
    /**
     * Of the wallet-flow routes, only this one takes an argument: createRoute("t1") gives
     * watch_earn/t1.
     */
    object WatchEarn      : Screen("watch_earn/{taskId}") {
        fun createRoute(taskId: String) = "watch_earn/$taskId"
    }
    object Spin           : Screen("spin")
}
