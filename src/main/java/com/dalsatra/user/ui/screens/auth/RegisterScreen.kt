/*
 * Registration form that keeps every field in local Compose state and calls AuthViewModel.register
 * with all six values. The Register button is enabled only once there is a name, an e-mail
 * containing "@", a password of at least six characters and a chosen state. The outcome comes back
 * through authState: Success resets it and opens the OTP route built from the current e-mail, and
 * Error copies its message into the local error line and resets it. StatePicker supplies the state
 * from Constants.INDIA_STATES and shows StateRestriction's notice when the chosen state is
 * restricted.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.ui.components.FieryKonohaButton
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.GradGoldStart
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.Constants
import com.dalsatra.user.utils.StateRestriction
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.AuthViewModel

// ── Register Screen ───────────────────────────────────────────────────────────
// Creates the account, then hands over to the OTP screen to verify the e-mail.

@Composable
fun RegisterScreen(navController: NavController, viewModel: AuthViewModel = hiltViewModel()) {
    // Read by the effect below and by the Register button, which shows its loading state while
    // this is UiState.Loading.
    val authState by viewModel.authState.collectAsState()
    // Captured during composition so the Terms and Privacy click handlers can open their URLs
    // later.
    val uriHandler = LocalUriHandler.current

    // These use plain remember, not rememberSaveable, so typed values do not survive activity
    // recreation.
    var name         by remember { mutableStateOf("") }
    var email        by remember { mutableStateOf("") }
    var password     by remember { mutableStateOf("") }
    // Passed to the password field and flipped by its onTogglePassword callback.
    var showPass     by remember { mutableStateOf(false) }
    var phone        by remember { mutableStateOf("") }
    // Stays blank until a state is picked, and a blank state alone keeps Register disabled.
    var state        by remember { mutableStateOf("") }
    // Optional, and it is sent to register even when blank.
    var referralCode by remember { mutableStateOf("") }
    // The message shown above the button; every field edit and each Register tap set it back to
    // "".
    var error        by remember { mutableStateOf("") }

    // Keyed on authState, so it runs once for each new state. Resetting before navigating means
    // that if this screen composes again, the effect does not find Success still set and open the
    // OTP screen a second time.
    LaunchedEffect(authState) {
        when (val s = authState) {
            is UiState.Success -> { viewModel.resetState(); navController.navigate(Screen.Otp.createRoute(email)) }
            is UiState.Error   -> { error = s.message; viewModel.resetState() }
            else -> Unit
        }
    }

    val theme = LocalAppTheme.current
    Box(modifier = Modifier.fillMaxSize().background(theme.background)) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Spacer(Modifier.height(16.dp))
            AuthHeading(line1 = "CREATE", line2 = "ACCOUNT", subtitle = "Play tournaments, complete tasks and win real rewards")

            // ── Form ───────────────────────────────────────────────────────
            DalsatraTextField(name, { name = it; error = "" }, "Full Name", Icons.Rounded.Person)
            // Trimmed on every keystroke, so spaces never stay in the address, and the "@" test in
            // canRegister sees the trimmed text.
            DalsatraTextField(email, { email = it.trim(); error = "" }, "Email Address",
                Icons.Rounded.Email, keyboardType = KeyboardType.Email)
            DalsatraTextField(password, { password = it; error = "" }, "Password (min 6)",
                Icons.Rounded.Lock, isPassword = true, showPassword = showPass, onTogglePassword = { showPass = !showPass })
            // Trimmed but not checked by canRegister, so an empty phone still allows registering.
            DalsatraTextField(phone, { phone = it.trim(); error = "" }, "Phone Number",
                Icons.Rounded.Phone, keyboardType = KeyboardType.Phone)
            StatePicker(state) { state = it; error = "" }
            // Uppercased as typed, so " ab12 " becomes "AB12".
            DalsatraTextField(referralCode, { referralCode = it.trim().uppercase(); error = "" }, "Referral Code (optional)",
                Icons.Rounded.CardGiftcard)

            // ── Terms ──────────────────────────────────────────────────────
            Text("By registering you agree to our", style = MaterialTheme.typography.labelMedium.copy(color = TextMuted))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Constants supplies the URL, and openUri hands it to the platform handler rather
                // than to the NavController.
                TextButton(onClick = { uriHandler.openUri(Constants.TERMS_URL) }) { Text("Terms of Service", color = theme.primary) }
                Text("and", style = MaterialTheme.typography.labelMedium.copy(color = TextMuted))
                TextButton(onClick = { uriHandler.openUri(Constants.PRIVACY_POLICY_URL) }) { Text("Privacy Policy", color = theme.primary) }
            }

            // Only a non-blank message takes up a row.
            if (error.isNotBlank()) Text("❌ $error", style = MaterialTheme.typography.bodySmall.copy(color = StatusLive))
            // For example, name "A", email "a@b" and password "12345" leave this false, and one
            // more password character makes it true once a state is set. The "@" test is the only
            // e-mail check here.
            val canRegister = name.isNotBlank() && email.contains("@") && password.length >= 6 && state.isNotBlank()
            // Clears the old error first so only a new failure shows. The trailing Unit gives the
            // lambda the () -> Unit type that both buttons take.
            val register = { error = ""; viewModel.register(name, email, password, phone, state, referralCode); Unit }
            // Both branches get the same label, action, enabled flag and loading flag, and only
            // the button style changes with the theme.
            if (theme.isNaruto) {
                FieryKonohaButton("Register", register, Modifier.fillMaxWidth(),
                    isEnabled = canRegister, isLoading = authState is UiState.Loading)
            } else {
                GradientButton("Register", register, Modifier.fillMaxWidth(),
                    enabled = canRegister, isLoading = authState is UiState.Loading)
            }

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Text("Already have an account?", style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary))
                // popUpTo with inclusive = true removes the Register entry, so Back from Login
                // does not return here.
                TextButton(onClick = {
                    navController.navigate(Screen.Login.route) { popUpTo(Screen.Register.route) { inclusive = true } }
                }) { Text("Login", color = theme.primary) }
            }
            // Sized by the navigation bar inset so the last row can scroll clear of the system
            // bar.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}

// ── State picker ──────────────────────────────────────────────────────────────
// One of Constants.INDIA_STATES; a restricted state shows StateRestriction's notice below.
@Composable
internal fun StatePicker(state: String, onStateChange: (String) -> Unit) {
    // Menu visibility: the button opens it, and a dismiss or a choice closes it.
    var open by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Box {
            OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp)) {
                Icon(Icons.Rounded.LocationOn, contentDescription = null, tint = TextMuted)
                Spacer(Modifier.width(8.dp))
                // Shows a placeholder in the secondary colour until a state is chosen. weight(1f)
                // pushes the arrow icon to the end of the button.
                Text(state.ifBlank { "Select your state" }, color = if (state.isBlank()) TextSecondary else TextPrimary,
                    modifier = Modifier.weight(1f))
                Icon(Icons.Rounded.ArrowDropDown, contentDescription = null, tint = TextMuted)
            }
            // Placed in the same Box as the button, so the menu anchors to it.
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                // Every entry can be chosen. A restricted state is still passed to onStateChange,
                // and only the notice below marks it.
                Constants.INDIA_STATES.forEach { s ->
                    DropdownMenuItem(text = { Text(s) }, onClick = { onStateChange(s); open = false })
                }
            }
        }
        // Evaluated on each recomposition with the current value, so the notice appears or
        // disappears as soon as the selection changes.
        if (StateRestriction.isRestricted(state)) {
            Surface(shape = RoundedCornerShape(10.dp), color = GradGoldStart.copy(alpha = .1f)) {
                Text(StateRestriction.getRestrictionMessage(state), modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodySmall.copy(color = GradGoldStart))
            }
        }
    }
}
