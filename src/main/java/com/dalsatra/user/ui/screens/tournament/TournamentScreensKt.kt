package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Report
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.ui.components.EmptyState
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.OutlinedNeonButton
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.TournamentViewModel

// Room details of a tournament: the join link, room id and password with copy actions,
// the match chat button and a form to report cheaters.
@Composable
fun RoomIdScreen(
    navController: NavController,
    tid: String,
    viewModel: TournamentViewModel = hiltViewModel()
) {
    val state by viewModel.tournament.collectAsState()

    val clipboard = LocalClipboardManager.current
    val copied = remember { mutableStateOf("") }

    // Holds the text of the green banner, and a blank value hides it. The copy actions and a
    // successful report both write to it, so the latest action replaces the earlier message.
    LaunchedEffect(tid) {
        viewModel.loadTournament(tid)
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(BgDeep, BgDark)))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp)
                .statusBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.Rounded.ArrowBack, contentDescription = "Back")
            }
            Text("🔑 Room Details", style = MaterialTheme.typography.headlineMedium)

            // Copied into a local so that it can be smart-cast: the delegated `state` property
            // cannot be narrowed after the null check. A null value means the tournament has not
            // loaded yet, so only the spinner is shown.
            val t = state
            if (t == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = NeonViolet)
                }
            } else {
                // ── Match Chat ─────────────────────────────────────────────────
                GradientButton(
                    text = "💬 Open Match Chat",
                    onClick = { navController.navigate(Screen.MatchChat.createRoute(tid)) },
                    modifier = Modifier.fillMaxWidth()
                )

                // ── Live room link (where the Room ID is announced) ────────────
                if (t.joinLink.isNotBlank()) {
                    // Read here during composition, because composition locals cannot be read
                    // inside the onClick callback.
                    val uriHandler = LocalUriHandler.current
                    Surface(
                        shape = RoundedCornerShape(16.dp),
                        color = NeonCyan.copy(alpha = 0.10f),
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, NeonCyan.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                    ) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(
                                "📺 Room ID yahan milega",
                                style = MaterialTheme.typography.titleSmall.copy(
                                    color = NeonCyan,
                                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                                )
                            )
                            Text(
                                "Is match ka Room ID & Password yahan announce hota hai. Tap karke join karo.",
                                style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary)
                            )
                            // runCatching keeps a link that no app can open from crashing the
                            // screen. Such a failure is swallowed, and the user sees no message. A
                            // blank label falls back to the default button text.
                            GradientButton(
                                text = t.joinLinkLabel.ifBlank { "Open Live / Channel" },
                                onClick = { runCatching { uriHandler.openUri(t.joinLink) } },
                                modifier = Modifier.fillMaxWidth(),
                                gradient = Brush.horizontalGradient(listOf(NeonCyan, NeonViolet))
                            )
                        }
                    }
                }

                // With no room ID yet, the waiting message appears only if there is also no join
                // link, because the link card above already says where the ID will be announced.
                if (t.roomId.isBlank()) {
                    // Room not yet added by admin
                    if (t.joinLink.isBlank()) {
                        EmptyState(
                            emoji = "⏳",
                            title = "Room ID Not Available Yet",
                            subtitle = "The Room ID & Password will be updated shortly before the match starts. Keep notifications on!"
                        )
                    }
                } else {
                    // Room ID card
                    RoomDetailCard(
                        label = "Room ID",
                        value = t.roomId,
                        onCopy = {
                            clipboard.setText(AnnotatedString(t.roomId))
                            copied.value = "Room ID copied!"
                        }
                    )
                    // Shown whenever a room ID exists, even when the password is blank.
                    RoomDetailCard(
                        label = "Password",
                        value = t.roomPassword,
                        onCopy = {
                            clipboard.setText(AnnotatedString(t.roomPassword))
                            copied.value = "Password copied!"
                        }
                    )

                    // ── Copied confirmation banner ────────────────────────────
                    if (copied.value.isNotBlank()) {
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = NeonGreen.copy(0.1f),
                            modifier = Modifier.border(1.dp, NeonGreen.copy(0.3f), RoundedCornerShape(10.dp))
                        ) {
                            Text(
                                "✅ ${copied.value}",
                                modifier = Modifier.padding(12.dp),
                                style = MaterialTheme.typography.bodySmall.copy(color = NeonGreen)
                            )
                        }
                    }

                    // ── Join instructions ─────────────────────────────────────
                    Surface(
                        shape = RoundedCornerShape(14.dp),
                        color = NeonOrange.copy(0.07f),
                        modifier = Modifier
                            .border(1.dp, NeonOrange.copy(0.3f), RoundedCornerShape(14.dp))
                            .fillMaxWidth()
                    ) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text("⚠️ Important Rules", style = MaterialTheme.typography.titleSmall.copy(color = NeonOrange, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold))
                            listOf(
                                "Join only 5-10 minutes before the match starts.",
                                "Set your in-game name (IGN) as instructed by admin.",
                                "No teaming allowed — any violation leads to instant ban.",
                                "Prize is distributed within 24 hours of match completion.",
                                "\"Copied!\" text dikhe to Game ko double tap karke kholein, Home pe jaakar Game ko tab tak chhodein jab tak ID copy na ho jaye."
                            ).forEach { rule ->
                                Row(verticalAlignment = Alignment.Top) {
                                    Text("•", color = NeonOrange, modifier = Modifier.padding(end = 6.dp))
                                    Text(rule, style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
                                }
                            }
                        }
                    }

                    // ── Report hacker / cheater ───────────────────────────────
                    val reportState by viewModel.reportState.collectAsState()
                    // Remembered inside the branch where a room ID exists, so this state is
                    // discarded if the room ID becomes blank again.
                    val showReport = remember { mutableStateOf(false) }
                    // Keyed on reportState, so this runs each time the report state changes. A
                    // success closes the dialog and shows its message in the banner. Resetting the
                    // state afterwards lets a later report reach Success as a new key and trigger
                    // this again.
                    LaunchedEffect(reportState) {
                        if (reportState is UiState.Success) {
                            copied.value = "🚨 Report submitted. Our team will review it."
                            showReport.value = false
                            viewModel.resetReportState()
                        }
                    }
                    OutlinedNeonButton(
                        text = "🚨 Report Hacker / Cheater",
                        onClick = { showReport.value = true },
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (showReport.value) {
                        // These fields are remembered inside the `showReport` branch, so closing
                        // the dialog drops them and every reopening starts with empty fields.
                        val rName = remember { mutableStateOf("") }
                        val rReason = remember { mutableStateOf("") }
                        val rProof = remember { mutableStateOf("") }
                        // Closing the dialog, either by dismissing it or with Cancel, does not
                        // reset reportState. Only a success is handled by the effect above.
                        AlertDialog(
                            onDismissRequest = { showReport.value = false },
                            title = { Text("Report Player") },
                            text = {
                                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    Text("Report cheating/hacking in '${t.title}'. False reports may get you banned.", style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
                                    DalsatraTextField(rName.value, { rName.value = it }, "Player IGN / UID", Icons.Rounded.Person)
                                    DalsatraTextField(rReason.value, { rReason.value = it }, "What happened?", Icons.Rounded.Report)
                                    DalsatraTextField(rProof.value, { rProof.value = it }, "Proof link (screenshot/video) - optional", Icons.Rounded.Link)
                                }
                            },
                            confirmButton = {
                                GradientButton(
                                    text = "Submit Report",
                                    isLoading = reportState is UiState.Loading,
                                    onClick = {
                                        if (rName.value.isNotBlank() && rReason.value.isNotBlank()) {
                                            // Runs only when both the player name and the reason
                                            // are non-blank, and taps with either one blank do
                                            // nothing. Proof is optional and may be sent as an
                                            // empty string. All three values are trimmed first.
                                            viewModel.reportHacker(
                                                t.tid,
                                                t.title,
                                                rName.value.trim(),
                                                rReason.value.trim(),
                                                rProof.value.trim()
                                            )
                                        }
                                    }
                                )
                            },
                            dismissButton = { TextButton(onClick = { showReport.value = false }) { Text("Cancel") } },
                            containerColor = BgCard, shape = RoundedCornerShape(18.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows one labelled value with a copy button. A null value is displayed as "?". The caller's
 * onCopy decides what reaches the clipboard and what confirmation text appears.
 */
@Composable
private fun RoomDetailCard(label: String, value: String?, onCopy: () -> Unit) {
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = NeonCyan.copy(0.07f)),
        border = BorderStroke(1.dp, NeonCyan.copy(0.25f)),
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight keeps the copy button at its own size, so a long value wraps within the
            // remaining width instead of pushing the button out.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    label,
                    style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary)
                )
                Text(
                    value ?: "?",
                    style = MaterialTheme.typography.headlineSmall.copy(
                        color = NeonCyan,
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                        letterSpacing = 1.sp
                    )
                )
            }
            IconButton(onClick = onCopy) {
                Icon(Icons.Rounded.ContentCopy, contentDescription = "Copy $label", tint = NeonCyan)
            }
        }
    }
}
