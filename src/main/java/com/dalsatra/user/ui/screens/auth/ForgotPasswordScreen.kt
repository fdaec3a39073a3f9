/*
 * Drives a password reset through AuthViewModel: it reads the resetState and resetCodeSent flows,
 * and calls sendResetCode and then resetPassword from the buttons. Remembered local fields hold
 * the typed values, one shared error message and a done flag. codeSent picks which inputs are
 * shown, and a Success state switches the whole body to a confirmation view. Errors coming from
 * the view model are copied into the local message before clearResetError is called, and
 * resetResetFlow is called when the screen leaves composition. The Naruto theme changes the labels
 * and button components but runs the same logic.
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
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Tag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.ui.components.FieryKonohaButton
import com.dalsatra.user.ui.components.FreeFireNinjaButton
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.AuthViewModel

/**
 * Two-step password reset:
 *  1. enter email → backend emails a 6-digit code
 *  2. enter code + new password → backend resets.
 */
@Composable
fun ForgotPasswordScreen(
    navController: NavController,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // resetState feeds the loading flag on every button, the Success switch and the Error message;
    // codeSent alone decides whether the email step or the code step is shown.
    val resetState   by viewModel.resetState.collectAsState()
    val codeSent     by viewModel.resetCodeSent.collectAsState()

    // These use remember rather than rememberSaveable, so the typed values last across
    // recompositions but not across configuration changes.
    var email        by remember { mutableStateOf("") }
    var code         by remember { mutableStateOf("") }
    var newPass      by remember { mutableStateOf("") }
    var confirmPass  by remember { mutableStateOf("") }
    var showPass     by remember { mutableStateOf(false) }
    // A single message serves both steps, and every field edit sets it back to "", so an old
    // message disappears as soon as the user types.
    var error        by remember { mutableStateOf("") }
    // Nothing in this screen sets done back to false, so once a reset succeeds the confirmation
    // view stays until the screen leaves composition.
    var done         by remember { mutableStateOf(false) }

    // The effect is keyed on resetState, so it runs again each time a different state object
    // arrives. The Error message is copied into local state before clearResetError is called, so
    // the text stays visible after the view model clears its own state.
    LaunchedEffect(resetState) {
        when (val s = resetState) {
            is UiState.Success -> done = true
            is UiState.Error   -> { error = s.message; viewModel.clearResetError() }
            else -> {}
        }
    }
    // Because the key is Unit, onDispose runs only once, when this composable leaves composition,
    // and at that point it calls resetResetFlow.
    DisposableEffect(Unit) { onDispose { viewModel.resetResetFlow() } }

    val theme = LocalAppTheme.current
    Box(modifier = Modifier.fillMaxSize().background(theme.background)) {
        // The column scrolls so that the three step-two fields and the buttons stay reachable when
        // the keyboard is open. statusBarsPadding comes before the 24dp padding, so the 24dp is
        // measured inside the status bar inset.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Rounded.ArrowBack, "Back", tint = TextPrimary)
                }
                Text(
                    if (theme.isNaruto) "Ninja Password Recovery" else "Reset Password",
                    style = MaterialTheme.typography.titleLarge.copy(color = TextPrimary, fontWeight = FontWeight.Bold)
                )
            }

            // The success view replaces both steps; only the title row above it stays on screen.
            if (done) {
                Spacer(Modifier.height(24.dp))
                Text("✅", style = MaterialTheme.typography.displayMedium)
                Text("Password Changed!", style = MaterialTheme.typography.headlineSmall.copy(color = NeonGreen, fontWeight = FontWeight.Bold))
                Text("Your password has been updated. Log in with your new password.", style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary))
                Spacer(Modifier.height(8.dp))
                if (theme.isNaruto) {
                    // This navigates to Login while popping up to and including any existing Login
                    // entry, so the stack ends with one fresh Login and pressing back there does
                    // not return to this screen.
                    FreeFireNinjaButton("BACK TO LOGIN", { navController.navigate(Screen.Login.route) { popUpTo(Screen.Login.route) { inclusive = true } } }, Modifier.fillMaxWidth())
                } else {
                    GradientButton("Back to Login", { navController.navigate(Screen.Login.route) { popUpTo(Screen.Login.route) { inclusive = true } } }, Modifier.fillMaxWidth())
                }
            } else {
                // ── Heading ────────────────────────────────────────────────────
                AuthHeading(
                    line1 = if (codeSent) "ENTER" else "FORGOT",
                    line2 = if (codeSent) "CODE" else "PASSWORD?",
                    subtitle = if (codeSent) "We sent a 6-digit code to $email"
                             else "Enter your email to get a reset code"
                )

                // ── Email (always shown) ───────────────────────────────────────
                DalsatraTextField(email, { email = it.trim(); error = "" }, "Email Address",
                    Icons.Rounded.Email, keyboardType = KeyboardType.Email)

                // Step one. The email field above stays editable after the code is sent, so resend
                // and reset always use whatever email is typed now, not the address the code went
                // to. The field trims each edit.
                if (!codeSent) {
                    if (error.isNotBlank()) Text("❌ $error", style = MaterialTheme.typography.bodySmall.copy(color = StatusLive))
                    if (theme.isNaruto) {
                        // The button is enabled when the email contains "@", so "x@" enables it.
                        // It shows loading while resetState is Loading.
                        FieryKonohaButton(
                            "Send Recovery Code",
                            { error = ""; viewModel.sendResetCode(email) },
                            Modifier.fillMaxWidth(), icon = "🍃",
                            isEnabled = email.contains("@"), isLoading = resetState is UiState.Loading
                        )
                    } else {
                        GradientButton("Send Reset Code", { error = ""; viewModel.sendResetCode(email) },
                            Modifier.fillMaxWidth(), enabled = email.contains("@"),
                            isLoading = resetState is UiState.Loading)
                    }
                    // The ten-minute expiry is fixed text and is not read from any response.
                    Text("A code will be emailed to you. It expires in 10 minutes.",
                        style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
                } else {
                    // Only digits are kept and the result is cut to six characters, so pasting
                    // "12a34567" gives "123456".
                    DalsatraTextField(code, { code = it.filter { c -> c.isDigit() }.take(6); error = "" },
                        "6-digit code", Icons.Rounded.Tag, keyboardType = KeyboardType.Number)
                    // Both password fields share showPass, so tapping the toggle on either one
                    // shows or hides both.
                    DalsatraTextField(newPass, { newPass = it; error = "" }, "New Password (min 6)",
                        Icons.Rounded.Lock, isPassword = true, showPassword = showPass, onTogglePassword = { showPass = !showPass })
                    DalsatraTextField(confirmPass, { confirmPass = it; error = "" }, "Confirm Password",
                        Icons.Rounded.Lock, isPassword = true, showPassword = showPass, onTogglePassword = { showPass = !showPass })
                    if (error.isNotBlank()) Text("❌ $error", style = MaterialTheme.typography.bodySmall.copy(color = StatusLive))
                    if (theme.isNaruto) {
                        FieryKonohaButton(
                            "Restore Password",
                            {
                                // Length is checked before the passwords are compared, so "abc12"
                                // gives the length message even if the confirm field matches. The
                                // confirm field is not part of the enabled condition, so a
                                // mismatch is caught only when the button is tapped.
                                if (newPass.length < 6) error = "Password must be at least 6 characters"
                                else if (newPass != confirmPass) error = "Passwords don't match"
                                else { error = ""; viewModel.resetPassword(email, code, newPass) }
                            },
                            Modifier.fillMaxWidth(), icon = "🍃",
                            isEnabled = code.length == 6 && newPass.length >= 6,
                            isLoading = resetState is UiState.Loading
                        )
                    } else {
                        // This branch repeats the same checks and enabled condition as the themed
                        // one above, so any change to the validation must be made in both.
                        GradientButton("Reset Password",
                            {
                                if (newPass.length < 6) error = "Password must be at least 6 characters"
                                else if (newPass != confirmPass) error = "Passwords don't match"
                                else { error = ""; viewModel.resetPassword(email, code, newPass) }
                            },
                            Modifier.fillMaxWidth(),
                            enabled = code.length == 6 && newPass.length >= 6,
                            isLoading = resetState is UiState.Loading)
                    }
                    // Resend calls sendResetCode with the current email and is not disabled while
                    // a request is loading.
                    TextButton(onClick = { viewModel.sendResetCode(email) }) {
                        Text("Resend code", color = if (theme.isNaruto) ChakraOrange else NeonViolet)
                    }
                }
                // The spacer takes the height of the navigation bar inset, so the last control can
                // scroll clear of the system bar. It sits inside the else branch, so the success
                // view has no such spacer.
                Spacer(Modifier.navigationBarsPadding())
            }
        }
    }
}
