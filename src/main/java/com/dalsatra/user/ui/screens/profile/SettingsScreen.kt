/*
 * Builds the settings and privacy-settings screens from a shared row composable and a section
 * label, plus confirm dialogs for logout and account deletion. Both screens get a ProfileViewModel
 * through Hilt, and the settings screen collects its app config and user flows as Compose state,
 * so rows and dialog text recompose when those flows emit. Each dialog is driven by a remembered
 * Boolean: a row's click sets it to true, and the lambda passed as the dialog's dismiss callback
 * sets it back to false. Deletion is tracked through the view model's deleteState. The dialog
 * starts the request and watches that state; on success it navigates to Login with the back stack
 * cleared, and on error it shows the message inside the dialog.
 */
package com.dalsatra.user.ui.screens.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.Gavel
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.NewReleases
import androidx.compose.material.icons.rounded.Policy
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.BuildConfig
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.viewmodel.ProfileViewModel

// ── Settings ─────────────────────────────────────────────────────────────────
@Composable
fun SettingsScreen(navController: NavController, viewModel: ProfileViewModel = hiltViewModel()) {
    // ctx starts the share chooser and reaches the clipboard and toast, while uriHandler opens the
    // external links.
    val ctx         = LocalContext.current
    val uriHandler  = LocalUriHandler.current
    // appConfig is read without a null check, but user may be null, which is why the referral copy
    // below falls back with orEmpty.
    val appConfig   by viewModel.appConfig.collectAsState()
    val user        by viewModel.user.collectAsState()
    // Each flag belongs to this screen and is cleared only by its own dialog's dismiss lambda;
    // remember keeps the flags across recomposition but not across a configuration change.
    var showLogout  by remember { mutableStateOf(false) }
    var showWhatsNew by remember { mutableStateOf(false) }
    var showDelete  by remember { mutableStateOf(false) }

    Scaffold(
        topBar = { DalsatraTopBar("Settings", onBack = { navController.popBackStack() }) },
        containerColor = BgDark
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            contentPadding = PaddingValues(20.dp)
        ) {

            // Section titles and rows are separate lazy items, so the 10 dp list spacing also
            // falls between a title and its first row.
            item { SettingsSection("SETTINGS") }
            item {
                SettingsItem(Icons.Rounded.Share, "Tell a Friend", "Invite friends and earn rewards") {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the composition's
                    // Context is not an Activity; the chooser wraps a plain-text ACTION_SEND.
                    ctx.startActivity(Intent.createChooser(
                        Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, "Play Free Fire lobbies on Nexplay!\nEarn cash daily.")
                        }, "Share via"
                    ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
                }
            }

            item { SettingsSection("ACCOUNT") }
            item {
                SettingsItem(Icons.Rounded.ContentCopy, "Copy Referral Code", "Share with friends") {
                    // The clipboard service is looked up on each click rather than held in
                    // composition state.
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The copied code is the player's own referral code, which registers a friend.
                    cm.setPrimaryClip(ClipData.newPlainText("Referral", user?.referralCode.orEmpty()))
                    // With a null user the clipboard receives an empty string, and the toast still
                    // reports success.
                    android.widget.Toast.makeText(ctx, "Code copied!", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            item {
                // The subtitle shows the version name from the generated BuildConfig, the same
                // value the footer uses.
                SettingsItem(
                    Icons.Rounded.SystemUpdate, "Check for Updates",
                    "Current: v${BuildConfig.VERSION_NAME}"
                ) { uriHandler.openUri("https://app.example/download") }
            }
            item {
                SettingsItem(
                    Icons.Rounded.Lock, "Privacy Settings", "Manage data & permissions",
                    onClick = { navController.navigate(Screen.PrivacySettings.route) }
                )
            }
            // The row is added only when whatsNew has non-blank text; because showWhatsNew is set
            // only from this row, a blank config also keeps the dialog hidden.
            if (appConfig.whatsNew.isNotBlank())
                item { SettingsItem(Icons.Rounded.NewReleases, "What's New", "See latest updates") { showWhatsNew = true } }

            item { SettingsSection("LEGAL") }
            item {
                SettingsItem(
                    Icons.Rounded.Policy, "Privacy Policy", "",
                    onClick = { uriHandler.openUri("https://app.example/privacy") }
                )
            }
            item {
                SettingsItem(
                    Icons.Rounded.Gavel, "Terms of Service", "",
                    onClick = { uriHandler.openUri("https://app.example/terms") }
                )
            }

            // Logout and Delete pass StatusLive through SettingsItem's color parameter, which
            // tints both the icon and the label.
            item { SettingsSection("DATA") }
            item {
                SettingsItem(
                    icon       = Icons.Rounded.Logout,
                    label      = "Logout",
                    sub        = "",
                    color      = StatusLive,
                    onClick    = { showLogout = true }
                )
            }
            item {
                SettingsItem(
                    icon  = Icons.Rounded.DeleteForever,
                    label = "Delete Account",
                    sub   = "Permanently remove all your data",
                    color = StatusLive,
                    onClick = { showDelete = true }
                )
            }

            // This footer is the last lazy item, so it shows only after scrolling past every row.
            item {
                Text(
                    "Nexplay v${BuildConfig.VERSION_NAME}",
                    style = MaterialTheme.typography.labelSmall.copy(color = TextMuted),
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
            }
        }
    }

    // The dialog is composed after the Scaffold, outside the LazyColumn, so it overlays the whole
    // screen and reads appConfig.whatsNew as of the current recomposition.
    if (showWhatsNew) AlertDialog(
        onDismissRequest = { showWhatsNew = false },
        confirmButton    = { TextButton(onClick = { showWhatsNew = false }) { Text("Close", color = NeonViolet) } },
        title = { Text("📢 What's New", fontWeight = FontWeight.Bold, color = TextPrimary) },
        text  = {
            Text(
                appConfig.whatsNew,
                style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary)
            )
        },
        shape = RoundedCornerShape(20.dp), containerColor = BgCard
    )

    // Each dialog gets a lambda that clears its own flag, so the dialog closes by leaving
    // composition.
    if (showDelete) DeleteAccountDialog(navController, viewModel) { showDelete = false }

    if (showLogout) LogoutDialog(navController, viewModel) { showLogout = false }
}

/** Asks before signing out; a confirmed logout ends at Login with the back stack cleared. */
@Composable
internal fun LogoutDialog(navController: NavController, viewModel: ProfileViewModel, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton    = {
            GradientButton("Logout", {
                // signOut is called and navigation follows in the same click, without waiting on
                // any result from the view model.
                viewModel.signOut()
                // Clear the whole back stack on sign-out
                navController.navigate(Screen.Login.route) {
                    // inclusive = true also removes the matched destination, so Back from Login
                    // has no earlier screen to return to.
                    popUpTo(0) { inclusive = true }
                }
            }, Modifier.fillMaxWidth())
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel", color = TextSecondary) }
        },
        title = { Text("Logout", fontWeight = FontWeight.Bold, color = TextPrimary) },
        text  = { Text("Are you sure you want to logout?", color = TextSecondary) },
        shape = RoundedCornerShape(20.dp), containerColor = BgCard
    )
}

// ── Privacy Settings ─────────────────────────────────────────────────────────
@Composable
fun PrivacySettingsScreen(navController: NavController, viewModel: ProfileViewModel = hiltViewModel()) {
    // This screen has its own showDelete flag but reuses the same DeleteAccountDialog as the
    // settings screen.
    val uriHandler = LocalUriHandler.current
    var showDelete by remember { mutableStateOf(false) }

    Scaffold(
        topBar = { DalsatraTopBar("Privacy Settings", onBack = { navController.popBackStack() }) },
        containerColor = BgDark
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            contentPadding = PaddingValues(20.dp)
        ) {
            // These two links open the same addresses as the LEGAL section of the settings screen.
            item { SettingsItem(Icons.Rounded.Policy, "Privacy Policy", "", onClick = { uriHandler.openUri("https://app.example/privacy") }) }
            item { SettingsItem(Icons.Rounded.Gavel, "Terms of Service", "", onClick = { uriHandler.openUri("https://app.example/terms") }) }
            item {
                // Here the tint is passed as the fourth positional argument, and the click handler
                // is the trailing lambda.
                SettingsItem(Icons.Rounded.DeleteForever, "Delete Account",
                    "Permanently remove your account and data",
                    StatusLive) { showDelete = true }
            }
        }
    }

    // As on the settings screen, the dialog's dismiss lambda clears the flag that shows it.
    if (showDelete) DeleteAccountDialog(navController, viewModel) { showDelete = false }
}

/**
 * Asks before deleting the account for good. On success the whole back stack is replaced by Login;
 * a failure is shown inside the dialog.
 */
@Composable
private fun DeleteAccountDialog(navController: NavController, viewModel: ProfileViewModel, onDismiss: () -> Unit) {
    // deleteMsg holds the last error text for this dialog instance and is dropped only when the
    // dialog leaves composition.
    var deleteMsg   by remember { mutableStateOf("") }
    val deleteState by viewModel.deleteState.collectAsState()
    // The effect reruns whenever deleteState changes; both handled branches call resetDeleteState,
    // so each result is acted on once.
    LaunchedEffect(deleteState) {
        when (val s = deleteState) {
            is com.dalsatra.user.utils.UiState.Success -> {
                // Resetting and dismissing come before navigating; onDismiss clears the caller's
                // flag so the dialog does not stay composed.
                viewModel.resetDeleteState(); onDismiss()
                navController.navigate(Screen.Login.route) { popUpTo(0) { inclusive = true } }
            }
            is com.dalsatra.user.utils.UiState.Error -> {
                // The message is copied before the reset because s is the only reference to the
                // Error value.
                deleteMsg = s.message; viewModel.resetDeleteState()
            }
            else -> Unit
        }
    }

    // Back presses and taps outside are ignored while the state is Loading, so the dialog stays up
    // until the request settles.
    AlertDialog(
        onDismissRequest = { if (deleteState !is com.dalsatra.user.utils.UiState.Loading) onDismiss() },
        confirmButton    = {
            GradientButton(
                "Delete permanently", { viewModel.deleteAccount() }, Modifier.fillMaxWidth(),
                isLoading = deleteState is com.dalsatra.user.utils.UiState.Loading,
                gradient = androidx.compose.ui.graphics.Brush.horizontalGradient(
                    listOf(StatusLive, androidx.compose.ui.graphics.Color(0xFF991B1B))
                )
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel", color = TextSecondary) }
        },
        title = { Text("⚠️ Delete Account", fontWeight = FontWeight.Bold, color = TextPrimary) },
        text  = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // This text is static and appears whatever the delete state is.
                Text(
                    "This permanently deletes your profile, stats and history. It can't be undone.",
                    style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary)
                )
                // This notice is always shown, so the user sees the pending-funds condition before
                // pressing delete.
                Text(
                    "Withdraw your winnings first — deletion is blocked while money or a duel is still pending.",
                    style = MaterialTheme.typography.labelSmall.copy(color = NeonOrange)
                )
                // The error line appears only after an Error result has filled deleteMsg.
                if (deleteMsg.isNotBlank())
                    Text("❌ $deleteMsg",
                        style = MaterialTheme.typography.labelSmall.copy(color = StatusLive))
            }
        },
        shape = RoundedCornerShape(20.dp), containerColor = BgCard
    )
}

// ── Helpers ───────────────────────────────────────────────────────────────────
@Composable
private fun SettingsSection(title: String) {
    // The section label is a plain Text with extra top padding, so it sits slightly further from
    // the rows above it.
    Text(
        title,
        style    = MaterialTheme.typography.labelMedium.copy(
            color = NeonViolet, fontWeight = FontWeight.Bold
        ),
        modifier = Modifier.padding(top = 8.dp, bottom = 2.dp)
    )
}

/**
 * This helper draws a full-width bordered card whose whole surface handles the click. color tints
 * the leading icon and the label, and a blank sub hides the second line. The function has an
 * expression body, so it returns whatever Surface returns.
 */
@Composable
internal fun SettingsItem(
    icon: ImageVector, label: String, sub: String,
    color: Color = TextPrimary,
    onClick: () -> Unit
) = Surface(
    modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
    shape    = RoundedCornerShape(12.dp),
    color    = BgCard,
    border   = BorderStroke(1.dp, BorderColor)
) {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The label doubles as the icon's content description, while the trailing chevron passes
        // null because it only decorates.
        Icon(icon, label, modifier = Modifier.size(22.dp), tint = color)
        // weight(1f) gives the text column all the width that is left, which pushes the chevron to
        // the end of the row.
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyMedium.copy(color = color))
            // The Privacy Policy and Terms rows pass an empty sub, so they render with the label
            // alone.
            if (sub.isNotBlank())
                Text(
                    sub, style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)
                )
        }
        Icon(Icons.Rounded.ChevronRight, null, modifier = Modifier.size(18.dp), tint = TextMuted)
    }
}
