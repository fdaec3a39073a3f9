/*
 * Draws full-screen blocking gates for offline, maintenance and forced-update states, plus a
 * dismissible announcement dialog. Each of the three gate screens passes its own emoji, text and
 * accent colour to the private FullGate, which draws the shared layout and an optional action
 * slot. Only the forced-update screen fills that slot, with a button that opens the update link.
 * AnnouncementPopup keeps its "don't show again" flag in remembered state and passes it to onClose
 * from every exit path; hiding the dialog is left to the caller.
 */
package com.dalsatra.user.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dalsatra.user.R
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary

/** Full-screen takeover shown when there is no internet connection. */
@Composable
fun NoInternetScreen() {
    // No action is passed, so FullGate's empty default slot is used and this screen offers no
    // button.
    FullGate(
        emoji = "📡",
        title = "No Internet",
        subtitle = "You're offline. Turn on Wi-Fi or mobile data and try again.",
        accent = NeonCyan
    )
}

/** Full-screen takeover shown while the app is under maintenance. */
@Composable
fun MaintenanceScreen(message: String) {
    // A blank or whitespace-only message falls back to the default text; for example, "   " shows
    // the default sentence instead of empty space.
    FullGate(
        emoji = "🛠",
        title = "Under Maintenance",
        subtitle = message.ifBlank { "The app is under maintenance. Please try again in a little while." },
        accent = NeonOrange
    )
}

/** Full-screen forced update — the only way forward is "Update Now". */
@Composable
fun ForceUpdateScreen(updateUrl: String) {
    // The URI handler is read here during composition because a composition local cannot be read
    // inside the non-composable onClick lambda.
    val uriHandler = LocalUriHandler.current
    FullGate(
        emoji = "⬆️",
        title = "Update Required",
        subtitle = "A new version is available. Please update the app to continue.",
        accent = NeonViolet
    ) {
        // A blank URL makes the tap do nothing. runCatching swallows any exception from openUri,
        // such as when no app can open the link, so the tap cannot crash and the gate stays on
        // screen.
        GradientButton(
            text = "Update Now",
            onClick = { if (updateUrl.isNotBlank()) runCatching { uriHandler.openUri(updateUrl) } },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/** Dismissible announcement popup; [onClose] receives the "don't show again" choice. */
@Composable
fun AnnouncementPopup(
    title: String,
    message: String,
    imageUrl: String,
    onClose: (dontShowAgain: Boolean) -> Unit
) {
    // remember keeps the checkbox value across recompositions but resets it when the popup leaves
    // composition, so each new showing starts unchecked.
    var dontShowAgain by remember { mutableStateOf(false) }
    // The outside-tap or back dismissal, the confirm button and the close icon all report the
    // current flag, so the choice is never lost. The dialog never hides itself, so the caller must
    // stop showing it inside onClose.
    AlertDialog(
        onDismissRequest = { onClose(dontShowAgain) },
        confirmButton = {
            GradientButton(
                text = "Got it 👍",
                onClick = { onClose(dontShowAgain) },
                modifier = Modifier.fillMaxWidth()
            )
        },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title takes weight(1f) so the close icon is pushed to the right edge.
                if (title.isNotBlank()) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.headlineSmall.copy(color = NeonViolet),
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    // With a blank title, an equally weighted spacer keeps the close icon on the
                    // right.
                    Spacer(Modifier.weight(1f))
                }
                // Close (X) — top-right of the dialog.
                IconButton(
                    onClick = { onClose(dontShowAgain) },
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = TextSecondary
                    )
                }
            }
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Optional image; the hero banner is used as placeholder and on load errors.
                if (imageUrl.isNotBlank()) {
                    // Coil loads the URL asynchronously. The image is cropped to fill a
                    // 160dp-tall, full-width box with rounded corners.
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = title,
                        contentScale = ContentScale.Crop,
                        placeholder = painterResource(R.drawable.hero_banner),
                        error = painterResource(R.drawable.hero_banner),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(160.dp)
                            .clip(RoundedCornerShape(14.dp))
                    )
                }
                // A blank message is skipped rather than rendered as an empty text block.
                if (message.isNotBlank()) {
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary)
                    )
                }
                // The whole row is clickable, so tapping the label toggles the flag too. clip
                // keeps the ripple inside the rounded corners.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { dontShowAgain = !dontShowAgain }
                ) {
                    // The checkbox's own callback sets the value directly, while the row's click
                    // inverts it. Both paths write the same state, so they stay in sync.
                    Checkbox(
                        checked = dontShowAgain,
                        onCheckedChange = { dontShowAgain = it },
                        colors = CheckboxDefaults.colors(
                            checkedColor = NeonViolet,
                            uncheckedColor = TextMuted
                        )
                    )
                    // The label mixes Hindi and English and is hard-coded rather than loaded from
                    // string resources.
                    Text(
                        text = "Dobara mat dikhao (Don't show again)",
                        style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary)
                    )
                }
            }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = BgCard
    )
}

/**
 * Shared gate layout used by all three public gate screens. Content is stacked top to bottom with
 * the caller's action drawn last.
 */
@Composable
private fun FullGate(
    emoji: String,
    title: String,
    subtitle: String,
    accent: Color,
    action: @Composable () -> Unit = {}
) {
    // Covers the whole screen with a vertical gradient, so nothing beneath shows through, and
    // centres the content column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(BgDeep, BgDark))),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(36.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Draws a 120dp circular halo: a radial gradient from the accent at 25% alpha fading
            // to transparent, with the emoji centred on it.
            Box(
                modifier = Modifier
                    .size(120.dp)
                    .background(
                        Brush.radialGradient(listOf(accent.copy(alpha = 0.25f), Color.Transparent)),
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(text = emoji, fontSize = 60.sp)
            }
            Text(
                text = title,
                style = MaterialTheme.typography.headlineMedium.copy(
                    color = TextPrimary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium.copy(
                    color = TextSecondary,
                    textAlign = TextAlign.Center
                )
            )
            // The Column puts 14dp between items, so with this 4dp spacer the action sits 14 + 4 +
            // 14 = 32dp below the subtitle. When the action is empty, the spacer only adds
            // trailing space.
            Spacer(Modifier.height(4.dp))
            // The action is invoked inside the Column, so any content it emits takes part in the
            // same centring and spacing.
            action()
        }
    }
}
