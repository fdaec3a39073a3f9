/*
 * Login screen. Credentials are kept in local Compose state, and signing in goes through
 * AuthViewModel, either by e-mail and password or by a Google ID token together with a chosen
 * state. The screen watches authState: success navigates away through goHome, and an error is
 * copied into a local message. In both cases the view model is reset. While authState is Loading,
 * the login button shows its loading look.
 */
package com.dalsatra.user.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.ui.components.FieryKonohaButton
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.OutlinedNeonButton
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.AuthViewModel
import googlesignin.GoogleSignIn

// ── Login Screen ──────────────────────────────────────────────────────────────
// E-mail and password, or the device's Google account; success clears the back stack to Home.

@Composable
fun LoginScreen(navController: NavController, viewModel: AuthViewModel = hiltViewModel()) {
    // The whole screen recomposes on every authState emission, and the effect below reacts to each
    // new value.
    val authState by viewModel.authState.collectAsState()
    val context = LocalContext.current

    // These use remember, not rememberSaveable, so typed values are lost when the activity is
    // recreated.
    var email    by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPass by remember { mutableStateOf(false) }
    // The state chosen in StatePicker, empty until the user picks one; only the Google path needs
    // it.
    var state    by remember { mutableStateOf("") }
    var error    by remember { mutableStateOf("") }

    // Keyed on authState, the effect runs once per new state. resetState comes before goHome on
    // success and after the message is copied on error.
    LaunchedEffect(authState) {
        when (val s = authState) {
            is UiState.Success -> { viewModel.resetState(); goHome(navController) }
            is UiState.Error   -> { error = s.message; viewModel.resetState() }
            else -> Unit
        }
    }

    val theme = LocalAppTheme.current
    // While loading, the button shows its loading look instead of the plain label.
    val loading = authState is UiState.Loading
    Box(modifier = Modifier.fillMaxSize().background(theme.background)) {
        // statusBarsPadding sits after verticalScroll, so the top inset scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Spacer(Modifier.height(32.dp))
            AuthHeading(line1 = "WELCOME", line2 = "BACK", subtitle = "Log in to join tournaments and claim your winnings")

            // ── E-mail and password ────────────────────────────────────────
            DalsatraTextField(email, { email = it.trim(); error = "" }, "Email Address",
                Icons.Rounded.Email, keyboardType = KeyboardType.Email)
            DalsatraTextField(password, { password = it; error = "" }, "Password",
                Icons.Rounded.Lock, isPassword = true, showPassword = showPass, onTogglePassword = { showPass = !showPass })
            TextButton(onClick = { navController.navigate(Screen.ForgotPassword.route) }, modifier = Modifier.align(Alignment.End)) {
                Text("Forgot password?", color = theme.primary)
            }

            if (error.isNotBlank()) Text("❌ $error", style = MaterialTheme.typography.bodySmall.copy(color = StatusLive))
            // Only a rough check: "a@" with any non-empty password enables the button, and the
            // server judges the rest.
            val canLogin = email.contains("@") && password.isNotEmpty()
            if (theme.isNaruto) {
                // Both theme variants clear the old error before calling login with the same
                // values.
                FieryKonohaButton("Login", { error = ""; viewModel.login(email, password) },
                    Modifier.fillMaxWidth(), isEnabled = canLogin, isLoading = loading)
            } else {
                GradientButton("Login", { error = ""; viewModel.login(email, password) },
                    Modifier.fillMaxWidth(), enabled = canLogin, isLoading = loading)
            }

            // ── Google sign-in ─────────────────────────────────────────────
            // A first Google sign-in creates the profile, so it needs the state as registration does.
            Text("Or continue with Google", style = MaterialTheme.typography.labelMedium.copy(color = TextMuted))
            // Picking a state also clears the error, such as "Select your state first".
            StatePicker(state) { state = it; error = "" }
            // signIn runs before the checks, so an account lookup happens even with no state
            // chosen. A blank state is reported first, and only then a missing account.
            OutlinedNeonButton("Continue with Google", {
                val idToken = GoogleSignIn.signIn(context)
                when {
                    state.isBlank() -> error = "Select your state first"
                    idToken == null -> error = "No Google account on this device"
                    else            -> viewModel.signInWithGoogle(idToken, state)
                }
            }, Modifier.fillMaxWidth())

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Text("New here?", style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary))
                TextButton(onClick = { navController.navigate(Screen.Register.route) }) {
                    Text("Register", color = theme.primary)
                }
            }
            // A spacer sized by the navigation bar inset keeps the register row above the bar when
            // scrolled to the end.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}
