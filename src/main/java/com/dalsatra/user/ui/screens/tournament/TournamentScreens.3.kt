package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.utils.UiState

// ── Room ID screen state access ───────────────────────────────────────────

private fun roomIdScreenTournament(tournament: State<Tournament?>): Tournament? = tournament.value

private fun roomIdScreenCopied(copied: MutableState<String?>): String? = copied.value

/**
 * Writes go through MutableState, so any composable reading this value recomposes with the new
 * message.
 */
private fun setRoomIdScreenCopied(copied: MutableState<String?>, value: String?) {
    copied.value = value
}

/**
 * Screen.MatchChat.createRoute builds the path, keeping the route format in one place;
 * tournamentId is passed as given.
 */
private fun navigateToMatchChat(navController: NavController, tournamentId: String) {
    navController.navigate(Screen.MatchChat.createRoute(tournamentId))
}

/**
 * Needs a non-null Tournament, so the nullable value from roomIdScreenTournament must be resolved
 * before copying is offered.
 */
private fun copyRoomId(
    clipboard: ClipboardManager,
    tournament: Tournament,
    copied: MutableState<String?>
) {
    clipboard.setText(AnnotatedString(tournament.roomId))
    // Both copy actions write their message into the same state, so the most recent copy's text
    // replaces the other's.
    setRoomIdScreenCopied(copied, "Room ID copied!")
}

private fun copyRoomPassword(
    clipboard: ClipboardManager,
    tournament: Tournament,
    copied: MutableState<String?>
) {
    clipboard.setText(AnnotatedString(tournament.roomPassword))
    setRoomIdScreenCopied(copied, "Password copied!")
}

private fun reportStateOf(reportState: State<UiState<Unit>?>): UiState<Unit>? = reportState.value

private fun showReportOf(showReport: MutableState<Boolean>) = showReport.value

private fun setShowReport(showReport: MutableState<Boolean>, value: Boolean) {
    showReport.value = value
}

private fun reporterNameOf(rName: MutableState<String>) = rName.value

private fun setReporterName(rName: MutableState<String>, value: String) {
    rName.value = value
}

private fun reporterReasonOf(rReason: MutableState<String>) = rReason.value

private fun setReporterReason(rReason: MutableState<String>, value: String) {
    rReason.value = value
}

private fun reporterProofOf(rProof: MutableState<String>) = rProof.value

private fun setReporterProof(rProof: MutableState<String>, value: String) {
    rProof.value = value
}

// Small rounded colour swatch followed by a muted label.
@Composable
private fun LegendDot(color: Color, label: String) {
    // Keeps a 4dp gap between swatch and label, both centred vertically.
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Clip comes before background so the 12dp fill gets the 3dp rounded corners; the border
        // reuses that shape so the outline matches.
        Box(
            modifier = Modifier
                .size(12.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(color)
                .border(1.dp, BorderColor, RoundedCornerShape(3.dp))
        )
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)
        )
    }
}
