package com.dalsatra.user.ui.screens.tournament

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.GlassCard
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.OutlinedNeonButton
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.toFormattedDateTime
import com.dalsatra.user.viewmodel.TournamentViewModel
import kotlinx.coroutines.delay

/**
 * The match lobby of a joined player: a countdown to the start (pulsing "live" once it has
 * passed), the seats taken so far, and the ways on to the room id, the chat and the results.
 */
@Composable
fun WaitingRoomScreen(navController: NavController, tid: String, viewModel: TournamentViewModel = hiltViewModel()) {
    val tournament by viewModel.tournament.collectAsState()
    val participants by viewModel.participants.collectAsState()
    LaunchedEffect(tid) { viewModel.loadTournament(tid); viewModel.loadParticipants(tid); viewModel.checkJoined(tid) }
    // Ticks once a second; the countdown is worked out from it on every tick.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) { while (true) { delay(1000); now = System.currentTimeMillis() } }

    val theme = LocalAppTheme.current
    Scaffold(
        topBar = { DalsatraTopBar(if (theme.isNaruto) "⚡ Battle Arena" else "🎯 Match Lobby", { navController.popBackStack() }) },
        containerColor = theme.background
    ) { padding ->
        val t = tournament
        if (t == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = NeonViolet)
            }
            return@Scaffold
        }
        val left = ((t.dateTime.toDate().time - now) / 1000).coerceAtLeast(0)
        val started = left == 0L || t.status == "ongoing"
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(t.title, style = MaterialTheme.typography.headlineSmall)
            // ── Countdown ──
            GlassCard(Modifier.fillMaxWidth()) {
                with(WaitingRoomCountdownContent(started, t, left / 3600, left % 3600 / 60, left % 60)) { Content() }
            }
            // ── Lineup ──
            GlassCard(Modifier.fillMaxWidth()) {
                Text("👥 Players (${participants.size}/${t.totalSlots})", style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.height(8.dp))
                // As on the detail screen, names show once the room id is out; your own seat always.
                participants.sortedBy { it.seat }.forEach { p ->
                    val mine = p.uid == viewModel.myUid
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(if (p.seat > 0) "Seat #${p.seat}" else "Player", style = MaterialTheme.typography.bodySmall, color = TextSecondary)
                        Text(
                            when {
                                mine -> "You (${p.igName.ifBlank { p.name }})"
                                t.roomId.isNotBlank() -> p.igName.ifBlank { p.name.ifBlank { "—" } }
                                else -> "🔒 Booked"
                            },
                            style = MaterialTheme.typography.bodyMedium,
                            color = if (mine) NeonCyan else TextPrimary
                        )
                    }
                }
            }
            // ── On to the room, the chat and the results ──
            if (t.status == "completed") {
                GradientButton(
                    text = "🏆 View Match Results",
                    onClick = { navController.navigate(Screen.MatchResult.createRoute(tid)) },
                    modifier = Modifier.fillMaxWidth(),
                    gradient = Brush.horizontalGradient(listOf(GoldColor, NeonViolet))
                )
            } else {
                GradientButton(
                    text = "🔑 Room ID & Password",
                    onClick = { navController.navigate(Screen.RoomId.createRoute(tid)) },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            OutlinedNeonButton("💬 Match Chat", { navController.navigate(Screen.MatchChat.createRoute(tid)) }, Modifier.fillMaxWidth())
        }
    }
}

/**
 * Holds one snapshot of the countdown. Hours, minutes and seconds are shown as given, with no
 * clamping or carry between units here.
 */
class WaitingRoomCountdownContent(
    private val started: Boolean,
    private val tournament: Tournament,
    private val hours: Long,
    private val minutes: Long,
    private val seconds: Long
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier            = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (started) {
                // Created only in the live branch, so the pulsing animation runs only while the
                // match is live.
                val t = rememberInfiniteTransition(label = "p")
                // Alpha goes from 0.5 to 1 over 700 ms and then back again, because of Reverse. A
                // full pulse takes 1.4 s, and the text never fades below half opacity.
                val pulse by t.animateFloat(0.5f, 1f, infiniteRepeatable(tween(700), RepeatMode.Reverse), label = "pa")
                Text("● MATCH IS LIVE",
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = StatusLive.copy(alpha = pulse), fontWeight = FontWeight.Black, letterSpacing = 2.sp))
                Spacer(Modifier.height(4.dp))
                Text("Get the Room ID and drop in!",
                    style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
            } else {
                Text("⏳ MATCH STARTS IN",
                    style = MaterialTheme.typography.labelLarge.copy(
                        color = TextSecondary, letterSpacing = 2.sp))
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top) {
                    CountdownUnit(hours,   "HRS")
                    CountdownColon()
                    CountdownUnit(minutes, "MIN")
                    CountdownColon()
                    CountdownUnit(seconds, "SEC")
                }
                Spacer(Modifier.height(10.dp))
                // The scheduled start time is shown only before the match starts.
                Text("📅 ${tournament.dateTime.toFormattedDateTime()}",
                    style = MaterialTheme.typography.bodySmall.copy(color = TextMuted))
            }
        }
    }
}

// One two-digit block of the countdown with its label underneath.
@Composable
private fun CountdownUnit(value: Long, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.background(BgElevated, RoundedCornerShape(12.dp)).padding(horizontal = 14.dp, vertical = 10.dp)) {
            Text("%02d".format(value), style = MaterialTheme.typography.headlineMedium.copy(color = TextPrimary, fontWeight = FontWeight.Black))
        }
        Spacer(Modifier.height(4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, letterSpacing = 1.sp))
    }
}

@Composable
private fun CountdownColon() {
    Text(":", modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.headlineMedium.copy(color = TextMuted, fontWeight = FontWeight.Black))
}
