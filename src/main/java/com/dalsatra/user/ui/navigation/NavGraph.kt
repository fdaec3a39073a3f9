/*
 * Builds the app's Compose navigation graph, mapping each Screen route to its screen composable
 * and starting at the splash screen. It also delivers navigation requests made from outside the
 * graph. It watches NotificationRouter.pendingRoute together with the current destination's route.
 * Once the user is on a screen outside the splash, onboarding and auth flow and a Firebase user is
 * signed in, it clears the pending value and then navigates to it. Routes with an argument read it
 * as a string and pass an empty string when it is absent.
 */
package com.dalsatra.user.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.dalsatra.user.ui.screens.auth.LoginScreen
import com.dalsatra.user.ui.screens.auth.RegisterScreen
import com.dalsatra.user.ui.screens.auth.ForgotPasswordScreen
import com.dalsatra.user.ui.screens.auth.OtpScreen
import com.dalsatra.user.ui.screens.home.HomeScreen
import com.dalsatra.user.ui.screens.home.SubmitFeedbackScreen
import com.dalsatra.user.ui.screens.onboarding.OnboardingScreen
import com.dalsatra.user.ui.screens.splash.SplashScreen
import com.dalsatra.user.ui.screens.wallet.WalletScreen
import com.dalsatra.user.ui.screens.wallet.AddMoneyScreen
import com.dalsatra.user.ui.screens.profile.ProfileScreen
import com.dalsatra.user.ui.screens.profile.SettingsScreen
import com.dalsatra.user.ui.screens.profile.PrivacySettingsScreen
import com.dalsatra.user.ui.screens.profile.FaqScreen
import com.dalsatra.user.ui.screens.profile.SupportScreen
import com.dalsatra.user.ui.screens.profile.CreatorScreen
import com.dalsatra.user.ui.screens.tasks.TaskScreen
import com.dalsatra.user.ui.screens.tasks.WatchEarnScreen
import com.dalsatra.user.ui.screens.leaderboard.LeaderboardScreen
import com.dalsatra.user.ui.screens.notification.NotificationScreen
import com.dalsatra.user.ui.screens.spin.SpinScreen
import com.dalsatra.user.ui.screens.tournament.MyTournamentsScreen
import com.dalsatra.user.ui.screens.tournament.ChallengeScreen
import com.dalsatra.user.ui.screens.tournament.TournamentDetailScreen
import com.dalsatra.user.ui.screens.tournament.RoomIdScreen
import com.dalsatra.user.ui.screens.tournament.MatchChatScreen
import com.dalsatra.user.ui.screens.tournament.WaitingRoomScreen
import com.dalsatra.user.ui.screens.tournament.MatchResultScreen

import com.google.firebase.auth.FirebaseAuth

/**
 * The controller defaults to one remembered for this composition; a caller can pass its own
 * controller to drive the same graph from outside.
 */
@Composable
fun DalsatraNavGraph(navController: NavHostController = rememberNavController()) {
    // Notification routing. Once the user is past the auth screens and signed in,
    // navigate to the pending route requested from outside the graph.
    val pending by NotificationRouter.pendingRoute.collectAsState()
    // This state updates whenever the back stack changes, which feeds the effect key below.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is the destination's declared route pattern, not the filled-in path, and it is null
    // until the NavHost has set its first destination.
    val currentRoute = backStackEntry?.destination?.route
    // Keyed on both values, so a route left pending during login is retried each time the
    // destination changes. A route that arrives while already past auth is handled at once.
    LaunchedEffect(pending, currentRoute) {
        // With nothing pending the effect ends immediately.
        val route = pending ?: return@LaunchedEffect
        // A null route counts as an auth screen, so nothing navigates before the graph shows its
        // start destination. OTP is matched by prefix because its pattern carries the email
        // argument.
        val onAuth = currentRoute == null ||
                currentRoute == Screen.Splash.route ||
                currentRoute == Screen.Onboarding.route ||
                currentRoute == Screen.Login.route ||
                currentRoute == Screen.Register.route ||
                currentRoute.startsWith("otp") ||
                currentRoute == Screen.ForgotPassword.route
        // On an auth screen the pending route is kept untouched and is tried again on the next
        // route change.
        if (!onAuth) {
            // Only act if a user is actually signed in; otherwise keep pending.
            if (FirebaseAuth.getInstance().currentUser != null) {
                // Cleared before navigating because navigation changes currentRoute and restarts
                // this effect. With the value still set, the effect would navigate again on every
                // route change.
                NotificationRouter.pendingRoute.value = null
                // Single-top keeps a second copy of the destination from stacking when it is
                // already on top.
                navController.navigate(route) { launchSingleTop = true }
            }
        }
    }

    // Splash is the start destination, and the check above treats it as an auth screen.
    NavHost(navController = navController, startDestination = Screen.Splash.route) {
        composable(Screen.Splash.route) { SplashScreen(navController) }
        composable(Screen.Onboarding.route) { OnboardingScreen(navController) }
        composable(Screen.Login.route) { LoginScreen(navController) }
        composable(Screen.Register.route) { RegisterScreen(navController) }
        composable(Screen.ForgotPassword.route) { ForgotPasswordScreen(navController) }
        // A missing email argument reaches OtpScreen as an empty string.
        composable(Screen.Otp.route, arguments = listOf(navArgument("email") { type = NavType.StringType })) { backStack ->
            OtpScreen(navController, backStack.arguments?.getString("email") ?: "")
        }
        composable(Screen.Home.route) { HomeScreen(navController) }
        composable(Screen.Wallet.route) { WalletScreen(navController) }
        composable(Screen.AddMoney.route) { AddMoneyScreen(navController) }
        composable(Screen.Profile.route) { ProfileScreen(navController) }
        composable(Screen.Tasks.route) { TaskScreen(navController) }
        composable(Screen.Leaderboard.route) { LeaderboardScreen(navController) }
        composable(Screen.Notifications.route) { NotificationScreen(navController) }
        composable(Screen.MyTournaments.route) { MyTournamentsScreen(navController) }
        composable(Screen.Settings.route) { SettingsScreen(navController) }
        composable(Screen.PrivacySettings.route) { PrivacySettingsScreen(navController) }
        composable(Screen.Spin.route) { SpinScreen(navController) }
        composable(Screen.SubmitFeedback.route) { SubmitFeedbackScreen(navController) }
        composable(Screen.Faq.route) { FaqScreen(navController) }
        composable(Screen.Support.route) { SupportScreen(navController) }
        composable(Screen.Challenge.route) { ChallengeScreen(navController) }
        composable(Screen.Creator.route) { CreatorScreen(navController) }
        // The tournament routes from here on all take the same string argument, "tid". Each one
        // passes an empty string to its screen when the argument is missing.
        composable(Screen.TournamentDetail.route, arguments = listOf(navArgument("tid") { type = NavType.StringType })) { bs ->
            TournamentDetailScreen(navController, bs.arguments?.getString("tid") ?: "")
        }
        composable(Screen.RoomId.route, arguments = listOf(navArgument("tid") { type = NavType.StringType })) { bs ->
            RoomIdScreen(navController, bs.arguments?.getString("tid") ?: "")
        }
        composable(Screen.MatchChat.route, arguments = listOf(navArgument("tid") { type = NavType.StringType })) { bs ->
            MatchChatScreen(navController, bs.arguments?.getString("tid") ?: "")
        }
        composable(Screen.WaitingRoom.route, arguments = listOf(navArgument("tid") { type = NavType.StringType })) { bs ->
            WaitingRoomScreen(navController, bs.arguments?.getString("tid") ?: "")
        }
        composable(Screen.MatchResult.route, arguments = listOf(navArgument("tid") { type = NavType.StringType })) { bs ->
            MatchResultScreen(navController, bs.arguments?.getString("tid") ?: "")
        }
        // Uses "taskId" rather than "tid", so the route pattern for WatchEarn must declare that
        // name for the value to arrive.
        composable(Screen.WatchEarn.route, arguments = listOf(navArgument("taskId") { type = NavType.StringType })) { bs ->
            WatchEarnScreen(navController, bs.arguments?.getString("taskId") ?: "")
        }
    }
}
