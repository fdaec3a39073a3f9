/*
 * Shows an email-code check: when first composed it asks the view model to send a code to the
 * given email, then takes up to six digits and submits them with that email. The view model's
 * otpState feeds two places: the verify button's loading flag, and an effect that reacts to the
 * outcome. On success the effect resets the state and leaves for Home with the back stack cleared;
 * on error it keeps the message in local msg and resets the state. The typed code and the error
 * text live only in this composable's remembered state.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pin
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.ui.components.FreeFireNinjaButton
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.KonohaShinobiEmblem
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GradVioletStart
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.AuthViewModel

// ── OTP Screen ────────────────────────────────────────────────────────────────
// Auto-sends OTP on open, verifies and auto-logs in.

@Composable
fun OtpScreen(navController: NavController, email: String, viewModel: AuthViewModel = hiltViewModel()) {
    val otpState by viewModel.otpState.collectAsState()
    // Both values are plain remember, not rememberSaveable, so a configuration change such as
    // rotation clears any typed digits and any shown error.
    var code by remember { mutableStateOf("") }
    var msg  by remember { mutableStateOf("") }

    // Auto-send OTP when screen opens
    LaunchedEffect(Unit) { viewModel.sendOtp(email) }

    // The effect restarts each time otpState changes. Each terminal result is reset straight after
    // it is read, so a finished outcome does not stay in the shared state. Loading and any other
    // state fall through to the else branch and do nothing.
    LaunchedEffect(otpState) {
        when (val s = otpState) {
            is UiState.Success -> { viewModel.resetOtpState(); goHome(navController) }
            is UiState.Error   -> { msg = s.message; viewModel.resetOtpState() }
            else -> Unit
        }
    }

    val theme = LocalAppTheme.current
    Box(modifier = Modifier.fillMaxSize().background(theme.background), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().padding(28.dp).statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Spacer(Modifier.height(48.dp))
            // Both theme branches show the same flow and differ only in the emblem and the heading
            // text.
            if (theme.isNaruto) {
                KonohaShinobiEmblem(size = 64.dp, color = ChakraOrange, animate = true)
                Text("Shinobi Code Verification", style = MaterialTheme.typography.headlineMedium.copy(color = TextPrimary, fontWeight = FontWeight.Bold))
            } else {
                Text("📧", fontSize = 56.sp)
                Text("Verify Your Email", style = MaterialTheme.typography.headlineMedium.copy(color = TextPrimary, fontWeight = FontWeight.Bold))
            }
            Text(
                "We've sent a 6-digit code to $email. Enter it below.",
                style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary, textAlign = TextAlign.Center)
            )

            Spacer(Modifier.height(8.dp))

            // The filter accepts an edit only if the whole new value is at most 6 characters and
            // all digits. For example, "123a" or a pasted "1234567" is rejected and the previous
            // code stays. An empty string passes, because all() is true on empty, so clearing the
            // field works. Any accepted edit also hides the last error.
            DalsatraTextField(code, { if (it.length <= 6 && it.all(Char::isDigit)) { code = it; msg = "" } }, "Enter 6-digit OTP", Icons.Rounded.Pin, keyboardType = KeyboardType.Number)

            if (msg.isNotBlank()) {
                Surface(shape = RoundedCornerShape(10.dp), color = StatusLive.copy(alpha = .1f)) {
                    Text("❌ $msg", modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall.copy(color = StatusLive))
                }
            }

            // In either branch the button is enabled only when exactly 6 digits are entered, and
            // it shows loading while otpState is Loading.
            if (theme.isNaruto) {
                FreeFireNinjaButton(
                    text = "UNLOCK SHINOBI ARENA",
                    onClick = { viewModel.verifyOtp(email, code) },
                    modifier = Modifier.fillMaxWidth(),
                    fireLabel = "🔥 FREE FIRE x NARUTO VERIFY",
                    enabled = code.length == 6,
                    loading = otpState is UiState.Loading
                )
            } else {
                GradientButton("Verify & Continue", { viewModel.verifyOtp(email, code) },
                    Modifier.fillMaxWidth(), code.length == 6, otpState is UiState.Loading,
                    Brush.horizontalGradient(listOf(GradVioletStart, NeonViolet)))
            }

            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // Resend clears the error but leaves the typed code in place, then asks for a new
                // code for the same email.
                TextButton(onClick = { msg = ""; viewModel.sendOtp(email) }) {
                    Text("Resend OTP", color = theme.primary)
                }
            }

            Text("Verifying your email stops fake accounts and keeps referral rewards safe.",
                style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, textAlign = TextAlign.Center))
        }
    }
}

/**
 * popUpTo(0) with inclusive = true pops every entry before Home is pushed. Home becomes the only
 * destination, so Back cannot return to this screen or earlier auth screens.
 */
fun goHome(navController: NavController) =
    navController.navigate(Screen.Home.route) { popUpTo(0) { inclusive = true } }
