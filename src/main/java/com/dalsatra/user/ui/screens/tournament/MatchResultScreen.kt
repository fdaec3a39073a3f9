/*
 * Shows the outcome of one match and collects the player's own claim before the outcome is final.
 * On entry it loads the tournament, its participants and whether the user has joined. It shows a
 * spinner until the tournament arrives. After that, resultDeclared decides what appears:
 * beforehand, a notice plus a submit form for a joined participant; afterwards, the ranking table
 * plus a share button for a participant who won a prize. The user's own entry is found by matching
 * uid against viewModel.myUid, and the form fields are held as raw strings that are parsed only
 * when the button is pressed.
 */
package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.MyLocation
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.GlassCard
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.BronzeColor
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SilverColor
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.HighlightCard
import com.dalsatra.user.utils.toRupeesShort
import com.dalsatra.user.viewmodel.TournamentViewModel

/**
 * The results of one match: the ranking once the admin has declared it, the player's own result
 * (screenshot, kills, rank) sent for review before that, and a share card of a win.
 */
@Composable
fun MatchResultScreen(navController: NavController, tid: String, viewModel: TournamentViewModel = hiltViewModel()) {
    val tournament by viewModel.tournament.collectAsState()
    val participants by viewModel.participants.collectAsState()
    val isJoined by viewModel.isJoined.collectAsState()
    // All three loads start together once per tid. Each one fills one of the flows collected
    // above.
    LaunchedEffect(tid) { viewModel.loadTournament(tid); viewModel.loadParticipants(tid); viewModel.checkJoined(tid) }
    // The form fields start empty and are not prefilled from an earlier submission. Kills and rank
    // stay as text so the field can hold partial input.
    var screenshotUrl by remember { mutableStateOf("") }
    var kills by remember { mutableStateOf("") }
    var rank by remember { mutableStateOf("") }
    // Holds only the share-failure notice. Nothing clears it, so it stays until the screen leaves
    // composition.
    var msg by remember { mutableStateOf("") }
    // Sharing the highlight card needs an Android context.
    val context = LocalContext.current

    val theme = LocalAppTheme.current
    Scaffold(
        topBar = { DalsatraTopBar(if (theme.isNaruto) "📜 Shinobi Results" else "🏆 Match Results", { navController.popBackStack() }) },
        containerColor = theme.background
    ) { padding ->
        val t = tournament
        // Until the tournament loads, only a spinner shows, and return@Scaffold skips the rest of
        // the content.
        if (t == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = NeonViolet)
            }
            return@Scaffold
        }
        // This is null when the user is not among the loaded participants, and that hides both the
        // form and the share button.
        val mine = participants.firstOrNull { it.uid == viewModel.myUid }
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(t.title, style = MaterialTheme.typography.headlineSmall)
            // ── Ranking ──
            GlassCard(Modifier.fillMaxWidth()) {
                // return@GlassCard ends only the card's content, so the sections below it still
                // render.
                if (!t.resultDeclared) {
                    Text("⏳ Results are declared after the admin verifies the match.", style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary))
                    return@GlassCard
                }
                Row(Modifier.fillMaxWidth()) {
                    // The header weights match the row weights below, so the columns line up. They
                    // sum to 4.5, which gives # 1/9 of the width and Player 4/9.
                    listOf("#" to 0.5f, "Player" to 2f, "Kills" to 1f, "Prize" to 1f).forEach { (h, w) ->
                        Text(h, Modifier.weight(w), style = MaterialTheme.typography.labelMedium.copy(color = TextMuted))
                    }
                }
                Spacer(Modifier.height(6.dp))
                // Participants with rank 0 or below count as unranked and are left out. The rest
                // are ordered 1, 2, 3 and so on. sortedBy is stable, so tied ranks keep their list
                // order.
                participants.filter { it.rank > 0 }.sortedBy { it.rank }.forEach { p ->
                    val color = when (p.rank) { 1 -> GoldColor; 2 -> SilverColor; 3 -> BronzeColor; else -> TextPrimary }
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Text("${p.rank}", Modifier.weight(0.5f), style = MaterialTheme.typography.bodyMedium.copy(color = color, fontWeight = FontWeight.Bold))
                        // If the in-game name is blank, the account name is shown instead.
                        Text(p.igName.ifBlank { p.name }, Modifier.weight(2f), style = MaterialTheme.typography.bodyMedium.copy(color = color), maxLines = 1)
                        Text("${p.kills}", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                        Text(p.prize.toRupeesShort(), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium.copy(color = NeonGreen))
                    }
                }
            }
            // ── Your result ──
            if (isJoined && mine != null && !t.resultDeclared) {
                // The form appears only for a joined user who is also in the participant list, and
                // only while results are undeclared.
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("📸 Submit your result", style = MaterialTheme.typography.titleSmall)
                    // A non-blank stored screenshot link is taken as proof of an earlier
                    // submission. The line then repeats the rank and kills recorded in the
                    // participant data.
                    if (mine.screenshotUrl.isNotBlank())
                        Text("✅ Sent: rank #${mine.rank}, ${mine.kills} kills. Waiting for the admin.", style = MaterialTheme.typography.labelSmall.copy(color = NeonGreen))
                    Spacer(Modifier.height(8.dp))
                    DalsatraTextField(value = screenshotUrl, onValueChange = { screenshotUrl = it }, label = "Screenshot link", leadingIcon = Icons.Rounded.Image)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DalsatraTextField(value = kills, onValueChange = { kills = it }, label = "Kills", leadingIcon = Icons.Rounded.MyLocation, modifier = Modifier.weight(1f), keyboardType = KeyboardType.Number)
                        DalsatraTextField(value = rank, onValueChange = { rank = it }, label = "Rank", leadingIcon = Icons.Rounded.EmojiEvents, modifier = Modifier.weight(1f), keyboardType = KeyboardType.Number)
                    }
                    Spacer(Modifier.height(10.dp))
                    // The button's enabled check is what makes the toInt calls in onClick succeed.
                    // It requires a non-blank link, a kills value that parses as an integer (0 or
                    // negative is accepted) and a rank above 0. For example, kills "3" with rank
                    // "0" keeps the button disabled.
                    GradientButton(
                        text = "Submit Result",
                        onClick = { viewModel.submitResult(tid, screenshotUrl.trim(), kills.toInt(), rank.toInt()) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = screenshotUrl.isNotBlank() && kills.toIntOrNull() != null && (rank.toIntOrNull() ?: 0) > 0
                    )
                }
            }
            // ── Share a win ──
            if (t.resultDeclared && mine != null && mine.prize > 0) {
                // This shows only after results are declared and only when the user's prize is
                // above 0. The card is built from the user's display name, rank, kills and prize
                // (converted to Double), plus the tournament's game mode and title. When share
                // returns false, the failure notice is set.
                GradientButton(
                    text = "📤 Share your win",
                    onClick = {
                        val card = HighlightCard.render(mine.igName.ifBlank { mine.name }, mine.rank, mine.kills, mine.prize.toDouble(), t.gameMode, t.title)
                        if (!HighlightCard.share(context, card)) msg = "❌ Couldn't share the card."
                    },
                    modifier = Modifier.fillMaxWidth(),
                    gradient = Brush.horizontalGradient(listOf(GoldColor, NeonOrange))
                )
            }
            // Shows the share-failure notice under the buttons once it is set.
            if (msg.isNotEmpty()) Text(msg, style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
        }
    }
}
