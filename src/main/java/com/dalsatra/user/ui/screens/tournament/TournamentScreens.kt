/*
 * Builds the tournament detail screen and the room details screen in Jetpack Compose, plus private
 * helpers for navigation, copyable room fields and seat legend swatches. TournamentDetailScreen
 * reads the tournament, join state, joined flag, participants and signed-in profile from
 * TournamentViewModel, and the balance from WalletViewModel. It then shows prizes, rules and
 * players, and picks action buttons from the joined flag and the status string. Joining goes
 * through a dialog that collects IGN, UID, rules consent and a seat before calling joinTournament.
 * The outcome comes back through joinState, which the screen shows as an inline message and then
 * resets. RoomIdScreen loads the same tournament flow to show the join link, room id and password,
 * and offers a cheater report dialog that posts through reportHacker.
 */
package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Stars
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.dalsatra.user.R
import com.dalsatra.user.ui.components.GlassCard
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.StatChip
import com.dalsatra.user.ui.components.StatusBadge
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.BronzeColor
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.DividerColor
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.Overlay20
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.SharinganRed
import com.dalsatra.user.ui.theme.SilverColor
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.utils.toFormattedDateTime
import com.dalsatra.user.utils.toRupees
import com.dalsatra.user.utils.toRupeesShort
import com.dalsatra.user.viewmodel.TournamentViewModel
import com.dalsatra.user.viewmodel.WalletViewModel
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Report
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.sp
import com.dalsatra.user.ui.components.EmptyState
import com.dalsatra.user.ui.components.OutlinedNeonButton
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.BgDark
import kotlin.math.ceil

// ─────────────────────────────────────────────────────────────────────────────
// TOURNAMENT DETAIL SCREEN
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun TournamentDetailScreen(navController: NavController, tid: String, viewModel: TournamentViewModel = hiltViewModel(), walletVM: WalletViewModel = hiltViewModel()) {
    // Every piece of screen data is a StateFlow from one of the two view models, collected as
    // Compose state, so any emission recomposes the screen. tournament stays null until
    // loadTournament delivers, and while it is null the spinner branch further down is drawn
    // instead of the content.
    val tournament by viewModel.tournament.collectAsState()
    // joinState is a UiState. Loading drives the spinner on the join button. Success and Error are
    // consumed once by the effect below and then reset, because a LaunchedEffect keyed on the
    // value only reruns when the value changes.
    val joinState by viewModel.joinState.collectAsState()
    // isJoined chooses between the join button and the joined-only elements: the lobby button, the
    // room id button and the "You're in" banner.
    val isJoined by viewModel.isJoined.collectAsState()
    // walletBalance is only displayed in the dialog and passed through to joinTournament. The
    // screen never changes it itself.
    val walletBalance by walletVM.walletBalance.collectAsState()
    // participants feeds both the players card and the takenSeats set in the seat picker. A fresh
    // emission of this list is what marks newly booked seats as taken.
    val participants by viewModel.participants.collectAsState()
    // me is the signed-in profile and is null until loaded. It supplies the saved IGN/UID, the
    // approved-creator discount and the creator balance.
    val me by viewModel.me.collectAsState()
    // showJoinDialog and the dialog fields below are held outside the dialog. Because of this, the
    // chosen seat, the rules tick and the typed IGN/UID survive closing and reopening the dialog.
    var showJoinDialog by remember { mutableStateOf(false) }
    // snackbarMessage is inline banner text, not a Material snackbar. An empty string hides the
    // banner, and nothing on this screen clears it, so the last join outcome stays visible while
    // the screen is shown.
    var snackbarMessage by remember { mutableStateOf("") }

    // Slot selection + rules consent for the join dialog
    var selectedSeat  by remember { mutableIntStateOf(0) }
    // A selectedSeat of 0 means no seat is chosen. Seats are numbered from 1 to totalSlots, so 0
    // never matches a real seat, and canConfirm treats 0 as missing when slots exist.
    var agreedRules   by remember { mutableStateOf(false) }

    // IGN / UID captured in the join dialog and sent with the join
    // request together with the chosen seat.
    var igName        by remember { mutableStateOf("") }
    // Both strings are trimmed only at send time, so spaces typed around the name or UID never
    // reach joinTournament.
    var igUid         by remember { mutableStateOf("") }
    // All three loads are keyed on tid, so they run on entry and again only if tid changes. They
    // are declared before the early return below, so loading starts while the spinner is on
    // screen.
    LaunchedEffect(tid) { viewModel.loadTournament(tid); viewModel.checkJoined(tid); viewModel.loadParticipants(tid) }
    // Pre-fill IGN/UID from the saved profile so the join dialog isn't
    // blank every time — but only if the user hasn't already typed
    // something different for this tournament.
    LaunchedEffect(me) {
        // Runs on every change of me, but writes a field only when that field is still blank and
        // the profile value is non-blank. For example, if a profile IGN arrives after the user has
        // typed a name, the typed name is kept.
        if (igName.isBlank()) me?.igName?.takeIf { it.isNotBlank() }?.let { igName = it }
        if (igUid.isBlank())  me?.igUid?.takeIf  { it.isNotBlank() }?.let { igUid  = it }
    }
    // Success sets a message that starts with the 🎉 emoji, which the banner further down uses to
    // choose green colours. An error's own message is shown as is. Neither branch sets a joined
    // flag here; the layout switches only when viewModel.isJoined emits true.
    LaunchedEffect(joinState) {
        when (val s = joinState) {
            is UiState.Success -> { snackbarMessage = "🎉 Joined the tournament! Room ID coming soon."; viewModel.resetJoinState() }
            is UiState.Error   -> { snackbarMessage = s.message; viewModel.resetJoinState() }
            else               -> Unit
        }
    }

    // theme.isNaruto is checked throughout to swap labels, gradients and accent colours between
    // two visual themes. The layout and the join logic are the same in both.
    val theme = LocalAppTheme.current
    // While tournament is null, the screen draws a full-screen spinner and returns early, so every
    // use of t below works on a loaded record.
    val t = tournament ?: run {
        Box(modifier = Modifier.fillMaxSize().background(theme.background), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = if (theme.isNaruto) ChakraOrange else NeonViolet)
        }
        return
    }
    // The outer Box holds the scrolling Column and, after it, the join AlertDialog. This keeps the
    // dialog declaration out of the scrolled content.
    Box(modifier = Modifier.fillMaxSize().background(theme.background)) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // Banner
            Box(modifier = Modifier.fillMaxWidth().height(220.dp)) {
                // The themed fallback drawable serves three roles. When bannerUrl is blank it is
                // the image model itself; otherwise it is the placeholder while loading and the
                // image shown if loading fails.
                val fallback = if (theme.isNaruto) R.drawable.naruto_collab_banner else R.drawable.hero_banner
                AsyncImage(
                    model = t.bannerUrl.takeIf { it.isNotBlank() } ?: fallback,
                    contentDescription = t.title, modifier = Modifier.fillMaxSize(),
                    placeholder = painterResource(fallback), error = painterResource(fallback),
                    contentScale = ContentScale.Crop
                )
                // The overlay fades from Overlay20 at the top to the page colour at the bottom
                // (BgDeep outside the Naruto theme), so the cropped banner blends into the content
                // beneath it.
                Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Overlay20, if (theme.isNaruto) theme.background else BgDeep))))
                // statusBarsPadding pushes the back button below the status bar inset because the
                // banner starts at the top edge of the screen. Back simply pops this entry off the
                // stack.
                IconButton(onClick = { navController.popBackStack() }, modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(8.dp)) {
                    Icon(Icons.Rounded.ArrowBack, contentDescription = "Back", tint = Color.White)
                }
                // The status badge gets the same status bar inset at the top-right corner and
                // shows the raw status string.
                Box(modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding().padding(12.dp)) {
                    StatusBadge(t.status)
                }
            }

            Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Title & meta
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(t.title, style = MaterialTheme.typography.headlineMedium)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The game and mode badges are each skipped when blank, so this row can
                        // hold zero, one or two badges.
                        if (t.game.isNotBlank())     StatusBadge(t.game)
                        if (t.gameMode.isNotBlank()) StatusBadge(t.gameMode)
                    }
                }

                // Date & map
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("📅 Date & Time", style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary))
                            // The date is formatted by the project's toFormattedDateTime
                            // extension. Both columns take weight 1f, so when the map column is
                            // skipped the date column has the row to itself.
                            Text(t.dateTime.toFormattedDateTime(), style = MaterialTheme.typography.bodyMedium.copy(color = TextPrimary))
                        }
                        // The map column appears only when mapName is non-blank.
                        if (t.mapName.isNotBlank()) Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text("🗺️ Map", style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary))
                            Text(t.mapName, style = MaterialTheme.typography.bodyMedium.copy(color = TextPrimary))
                        }
                    }
                }

                // Key metrics
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    // SpaceEvenly with thin divider boxes splits the three stats evenly. Only the
                    // labels and colours change with the theme.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                        StatChip(if (theme.isNaruto) "Bounty Pool" else "Prize Pool", t.prizePool.toRupeesShort(), if (theme.isNaruto) SageGold else GoldColor)
                        Box(modifier = Modifier.width(1.dp).height(40.dp).background(DividerColor))
                        // An entry fee of exactly 0 reads "FREE"; any other value goes through
                        // toRupeesShort. This chip always shows the listed fee, never the creator
                        // discount.
                        StatChip(if (theme.isNaruto) "Entry Ryo" else "Entry Fee", if (t.entryFee == 0) "FREE" else t.entryFee.toRupeesShort(), if (theme.isNaruto) ChakraOrange else NeonOrange)
                        Box(modifier = Modifier.width(1.dp).height(40.dp).background(DividerColor))
                        // The slot figure uses filledSlots and totalSlots from the tournament
                        // record. It can differ from participants.size, which the players card
                        // counts instead.
                        StatChip(if (theme.isNaruto) "Shinobi Slots" else "Slots", "${t.filledSlots}/${t.totalSlots}", if (theme.isNaruto) RasenganCyan else NeonCyan)
                    }
                }

                // ── Perks Section (Rewards breakdown) ──
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The header and the perks pill share a SpaceBetween row. The "1.8X"
                            // pill text is a fixed label and is not computed from any tournament
                            // field.
                            Text("⚔️ ${if (theme.isNaruto) "Shinobi Bounty & Rules" else "Match Bounty & Scoring"}", style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))

                            Surface(
                                shape = RoundedCornerShape(6.dp),
                                color = if (theme.isNaruto) ChakraOrange.copy(alpha = 0.18f) else NeonViolet.copy(alpha = 0.18f)
                            ) {
                                Row(
                                    modifier = Modifier.padding(vertical = 6.dp),
                                    horizontalArrangement = Arrangement.SpaceEvenly,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(if (theme.isNaruto) Icons.Rounded.WorkspacePremium else Icons.Rounded.Stars, contentDescription = null, tint = if (theme.isNaruto) ChakraOrange else NeonViolet, modifier = Modifier.size(16.dp))
                                    Text("1.8X ADDITIONAL PERKS ON THE ROOM!", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, color = if (theme.isNaruto) ChakraOrange else NeonViolet))
                                }
                            }
                        }

                        // Prize grid
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                            // The per-kill card's border is tinted only when perKill is above 0;
                            // otherwise it uses the plain BorderColor. The amount is still printed
                            // when it is zero.
                            Surface(
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(10.dp),
                                color = BgElevated,
                                border = BorderStroke(1.dp, if (t.perKill > 0) (if (theme.isNaruto) SageGold else GoldColor).copy(alpha = 0.4f) else BorderColor)
                            ) {
                                Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("🎯", style = MaterialTheme.typography.titleMedium)
                                    Text(if (theme.isNaruto) "RYO / ELIM" else "PER KILL", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, color = if (theme.isNaruto) SageGold else GoldColor))
                                    Text(t.perKill.toRupeesShort(), style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                                    Spacer(Modifier.height(2.dp))
                                    Text(if (theme.isNaruto) "+ Jonin Status" else "Basic Reward", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium, color = TextSecondary))
                                }
                            }
                            // The winner card follows the same rule as the per-kill card, keyed on
                            // winnerPrize being above 0.
                            Surface(
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(10.dp),
                                color = BgElevated,
                                border = BorderStroke(1.dp, if (t.winnerPrize > 0) (if (theme.isNaruto) ChakraOrange else NeonGreen).copy(alpha = 0.4f) else BorderColor)
                            ) {
                                Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("🏆", style = MaterialTheme.typography.titleMedium)
                                    Text(if (theme.isNaruto) "FINAL BOUNTY" else "WIN PRIZE", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Black, color = if (theme.isNaruto) ChakraOrange else NeonGreen))
                                    Text(t.winnerPrize.toRupeesShort(), style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                                    Spacer(Modifier.height(2.dp))
                                    Text(if (theme.isNaruto) "+ Team Elite" else "Champion Prize", style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium, color = TextSecondary))
                                }
                            }
                        }

                        // Scoring summary
                        Surface(
                            modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = if (theme.isNaruto) Color(0xFF2A1520) else BgDeep
                        ) {
                            // Repeats perKill and winnerPrize in one sentence, whatever their
                            // values, including zero.
                            Text(
                                "🎯 ${t.perKill.toRupeesShort()} per kill  •  🏆 ${t.winnerPrize.toRupeesShort()} to the winner",
                                modifier = Modifier.padding(10.dp),
                                style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary)
                            )
                        }
                    }
                }

                // Prize distribution
                if (t.prizeDistribution.isNotEmpty()) {
                    // This card is rendered only when prizeDistribution has at least one entry.
                    // Keys are position labels and values are amounts.
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        Text(if (theme.isNaruto) "💰 Bounty Distribution" else "🏆 Prize Distribution", style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(8.dp))
                        // Entries are sorted by the number at the start of each key. "1st" gives 1
                        // and "10th" gives 10, so "2nd" comes before "10th", unlike a plain string
                        // sort. A key with no leading digits, such as "Top", maps to Int.MAX_VALUE
                        // and goes to the end. sortedBy is stable, so ties keep the map's own
                        // order.
                        t.prizeDistribution.entries
                            .sortedBy { it.key.takeWhile { c -> c.isDigit() }.toIntOrNull() ?: Int.MAX_VALUE }
                            .forEach { (pos, amount) ->
                                val (rank, color) = when (pos) {
                                    "1st" -> "🥇 1st Place" to GoldColor
                                    "2nd" -> "🥈 2nd Place" to SilverColor
                                    "3rd" -> "🥉 3rd Place" to BronzeColor
                                    else  -> "$pos Place" to TextSecondary
                                }
                                // Only the exact keys "1st", "2nd" and "3rd" get medal emoji and
                                // metal colours. Any other key is shown as "<key> Place" in
                                // TextSecondary; for example, "4th" becomes "4th Place".
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    Text(rank, style = MaterialTheme.typography.bodyMedium.copy(color = color))
                                    Text(amount.toRupeesShort(), style = MaterialTheme.typography.bodyMedium.copy(color = color, fontWeight = FontWeight.Bold))
                                }
                                Spacer(Modifier.height(4.dp))
                            }
                    }
                }

                // Rules
                if (t.rules.isNotBlank()) {
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        Text(if (theme.isNaruto) "📜 Shinobi Code & Rules" else "📜 Rules", style = MaterialTheme.typography.titleSmall)
                        Spacer(Modifier.height(8.dp))
                        // Each line of rules becomes one bullet. Splitting on "\n" and dropping
                        // blank lines turns "A\n\nB" into two bullets. Each line is trimmed before
                        // display, which also removes a trailing "\r" left by Windows line
                        // endings.
                        val rulesLines = t.rules.split("\n").filter { it.isNotBlank() }
                        rulesLines.forEach { rule ->
                            Row(modifier = Modifier.padding(vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                                Text("•", style = MaterialTheme.typography.bodyMedium, color = if (theme.isNaruto) ChakraOrange else NeonViolet)
                                Text(rule.trim(), style = MaterialTheme.typography.bodySmall, color = TextSecondary)
                            }
                        }
                    }
                }

                // Players list — count and slot capacity are always shown;
                // names stay masked until a room ID is set, then each
                // player is listed with their seat number and name.
                if (participants.isNotEmpty()) {
                    // Whether the room is live depends only on roomId being non-blank. A published
                    // joinLink without a roomId keeps player names masked.
                    val roomLive = t.roomId.isNotBlank()
                    GlassCard(modifier = Modifier.fillMaxWidth()) {
                        // The heading counts participants.size against totalSlots, so it follows
                        // the loaded participant list rather than filledSlots.
                        Text(
                            "${if (theme.isNaruto) "🥷 Shinobi Warriors (" else "👥 Players ("}${participants.size}/${t.totalSlots})",
                            style = MaterialTheme.typography.titleSmall
                        )
                        // The lock notice appears only while the room is not live, matching the
                        // masked rows below.
                        if (!roomLive) {
                            Text(
                                "🔒 Players ke naam Room ID release hone par dikhenge.",
                                style = MaterialTheme.typography.labelSmall,
                                color = TextMuted
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        // At most 8 rows are drawn, ordered by seat from low to high. Entries with
                        // a seat of 0 or less sort first and are labelled "Player" instead of a
                        // seat number. For example, 11 participants show 8 rows followed by "+3
                        // more".
                        participants.sortedBy { it.seat }.take(8).forEach { p ->
                            Row(
                                modifier              = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment     = Alignment.Top
                            ) {
                                Text(
                                    if (p.seat > 0) "Seat #${p.seat}" else "Player",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = TextSecondary
                                )
                                // Before the room is live, every row reads "🔒 Booked" in muted
                                // colour. Once it is live, a blank name shows a dash.
                                val display = if (roomLive) (p.name.ifBlank { "—" }) else "🔒 Booked"
                                Text(
                                    display,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = if (roomLive) TextPrimary else TextMuted
                                )
                            }
                        }
                        // The overflow line counts the participants not shown, which is size minus
                        // the 8 drawn rows.
                        if (participants.size > 8) {
                            Text(
                                "+${participants.size - 8} more",
                                style = MaterialTheme.typography.labelSmall,
                                color = TextSecondary
                            )
                        }
                    }
                }

                // Snackbar
                if (snackbarMessage.isNotBlank()) {
                    // The banner's border, fill and text colours all depend on the 🎉 prefix. The
                    // success text from the joinState effect starts with it; every other message,
                    // including error text, gets the StatusLive tint.
                    Surface(
                        modifier = Modifier.border(1.dp, if (!snackbarMessage.startsWith("🎉")) StatusLive.copy(alpha = 0.4f) else NeonGreen.copy(alpha = 0.4f), RoundedCornerShape(12.dp)),
                        shape = RoundedCornerShape(12.dp),
                        color = if (!snackbarMessage.startsWith("🎉")) StatusLive.copy(alpha = 0.1f) else NeonGreen.copy(alpha = 0.1f)
                    ) {
                        Text(snackbarMessage, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall, color = if (!snackbarMessage.startsWith("🎉")) StatusLive else NeonGreen)
                    }
                }

                // View Results CTA for completed tournaments
                if (t.status == "completed") {
                    // Shown only for status "completed". All status checks on this screen are
                    // exact lowercase string matches, so any other spelling matches none of the
                    // branches.
                    GradientButton(
                        text    = if (theme.isNaruto) "🏆 View Shinobi Results & Prizes" else "🏆 View Match Results",
                        onClick = { navigateToMatchResult(navController, tid) },
                        modifier = Modifier.fillMaxWidth(),
                        gradient = Brush.horizontalGradient(if (theme.isNaruto) listOf(ChakraOrange, SageGold) else listOf(GoldColor, NeonOrange))
                    )
                }

                // Action button: enter lobby (joined users only).
                if (isJoined && t.status != "completed" && t.status != "cancelled") {
                    // Shown to joined users whenever the status is neither "completed" nor
                    // "cancelled", so statuses other than upcoming and ongoing also show it.
                    GradientButton(
                        text     = if (theme.isNaruto) "⚡ Enter Battle Arena" else "🎯 Enter Match Lobby",
                        onClick  = { navigateToWaitingRoom(navController, tid) },
                        modifier = Modifier.fillMaxWidth(),
                        gradient = Brush.horizontalGradient(if (theme.isNaruto) listOf(ChakraOrange, RasenganCyan) else listOf(NeonViolet, NeonPink))
                    )
                }

                // Room ID button — shown to joined users once the match is
                // ongoing or a room ID / join link has been published.
                if (isJoined && (t.status == "ongoing" || t.roomId.isNotBlank() || t.joinLink.isNotBlank())) {
                    // This check is independent of the lobby condition. A completed tournament
                    // that still has a roomId therefore shows this button to joined users, next to
                    // the results button.
                    GradientButton(
                        text     = "🔑 View Room ID & Password",
                        onClick  = { navigateToRoomId(navController, tid) },
                        modifier = Modifier.fillMaxWidth(),
                        gradient = Brush.horizontalGradient(listOf(NeonCyan, NeonViolet))
                    )
                }

                // Join button (non-joined, upcoming or ongoing).
                //
                // Approved creators see their discounted entry fee on the
                // button label before opening the dialog.
                if (!isJoined && (t.status == "upcoming" || t.status == "ongoing")) {
                    // A totalSlots of 0 is treated as unlimited, so isFull stays false. Otherwise
                    // the tournament counts as full once filledSlots reaches or passes totalSlots.
                    val isFull = t.totalSlots > 0 && t.filledSlots >= t.totalSlots
                    // The discount applies only when isApprovedCreator is true. A null percent
                    // counts as 0, and coerceIn limits it to 0..100, so 150 becomes 100 and -5
                    // becomes 0.
                    val creatorDisc = if (me?.isApprovedCreator == true)
                        (me?.creatorDiscountPercent ?: 0).coerceIn(0, 100) else 0
                    val effectiveFee = if (creatorDisc > 0)
                        // The discounted fee is rounded up to a whole amount. For example, an
                        // entry fee of 25 at 10% gives 25*90/100.0 = 22.5, which ceil turns into
                        // 23. The dialog repeats the same formula, so the two must change
                        // together.
                        ceil(t.entryFee * (100 - creatorDisc) / 100.0).toInt()
                    else
                        t.entryFee
                    val joinGradient = if (theme.isNaruto)
                        Brush.horizontalGradient(listOf(ChakraOrange, SharinganRed))
                    else
                        Brush.horizontalGradient(listOf(NeonOrange, Color(0xFFDC2626)))
                    // The branches are checked in order. A full tournament says full even when it
                    // is free, and a free entry never mentions a discount, because a 0 fee stays 0
                    // after any discount.
                    val joinLabel = when {
                        isFull -> if (theme.isNaruto) "Arena Full" else "Tournament Full"
                        t.entryFee == 0 -> if (theme.isNaruto) "🍃 Enter Free" else "🎮 Join Free"
                        creatorDisc > 0 ->
                            if (theme.isNaruto) "🍃 Enter for ${effectiveFee.toRupeesShort()} ($creatorDisc% OFF)"
                            else "🎮 Join for ${effectiveFee.toRupeesShort()} ($creatorDisc% OFF)"
                        else ->
                            if (theme.isNaruto) "🍃 Enter for ${t.entryFee.toRupeesShort()}"
                            else "🎮 Join for ${t.entryFee.toRupeesShort()}"
                    }
                    // Tapping only opens the dialog; the request is sent from Confirm. isLoading
                    // follows joinState, which is how progress stays visible after the dialog has
                    // already closed.
                    GradientButton(
                        text     = joinLabel,
                        onClick  = { showJoinDialog = true },
                        modifier = Modifier.fillMaxWidth(),
                        enabled  = !isFull,
                        isLoading  = joinState is UiState.Loading,
                        gradient = joinGradient
                    )
                }

                // Shown whenever the user has joined, whatever the status, including completed and
                // cancelled.
                if (isJoined) {
                    Surface(
                        modifier = Modifier.border(1.dp, NeonGreen.copy(alpha = 0.4f), RoundedCornerShape(12.dp)).fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp), color = NeonGreen.copy(alpha = 0.1f)
                    ) {
                        Text("✅ You're in!", modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.titleSmall)
                    }
                }
            }

            // This spacer's height is the navigation bar inset, so the last element can scroll
            // clear of the system bar.
            Spacer(Modifier.navigationBarsPadding())
        }

        // Join dialog
        if (showJoinDialog) {
            // canConfirm requires four things: rules accepted when rules exist, a seat chosen when
            // totalSlots is above 0, and non-blank IGN and UID. isNotBlank guarantees the trimmed
            // values sent are non-empty. When the profile has both saved, the inputs are hidden
            // and the prefilled state meets these checks. Confirm hides the dialog first, then
            // calls joinTournament with the seat and the trimmed IGN/UID. Cancel or an outside tap
            // only hides the dialog and keeps everything entered.
            AlertDialog(
                onDismissRequest = { showJoinDialog = false },
                confirmButton = {
                    // Confirm needs: rules accepted (when present), a seat
                    // picked (when the tournament has slots), and both IGN
                    // and UID filled in.
                    val canConfirm = (t.rules.isBlank() || agreedRules)
                            && (t.totalSlots == 0 || selectedSeat > 0)
                            && igName.isNotBlank()
                            && igUid.isNotBlank()
                    GradientButton(
                        text     = "✅ Confirm Join",
                        onClick  = {
                            showJoinDialog = false
                            viewModel.joinTournament(
                                tid,
                                t.entryFee,
                                walletBalance,
                                selectedSeat,
                                igName.trim(),
                                igUid.trim()
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled  = canConfirm
                    )
                },
                dismissButton = {
                    TextButton(onClick = { showJoinDialog = false }) { Text("Cancel") }
                },
                title = { Text("Join Tournament") },
                text = {
                    val takenSeats = remember(participants) {
                        // takenSeats is rebuilt only when participants changes. Seats of 0 or less
                        // are dropped, so participants without a seat never block any seat number.
                        participants.mapNotNull { p -> p.seat.takeIf { it > 0 } }.toSet()
                    }
                    val discount = if (me?.isApprovedCreator == true)
                        (me?.creatorDiscountPercent ?: 0).coerceIn(0, 100) else 0
                    val effectiveFee = if (discount > 0)
                        ceil(t.entryFee * (100 - discount) / 100.0).toInt()
                    else
                        t.entryFee
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Context line so the popup still tells the user
                        // which tournament they're joining.
                        Text("Tournament: ${t.title}", style = MaterialTheme.typography.bodyMedium)

                        // This card repeats the game (or the title, when the game is blank), the
                        // mode if present, and the formatted date inside the dialog.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape    = RoundedCornerShape(10.dp),
                            color    = BgElevated,
                            border   = BorderStroke(1.dp, NeonViolet.copy(alpha = 0.3f))
                        ) {
                            Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                Text(t.game.ifBlank { t.title }, style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold))
                                if (t.gameMode.isNotBlank()) Text(t.gameMode, style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                                Text(t.dateTime.toFormattedDateTime(), style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                            }
                        }

                        // IGN + UID capture. When the profile already has
                        // both saved (pre-filled above), a summary is shown
                        // instead of the input fields.
                        val hasSavedGameId = !me?.igName.isNullOrBlank() && !me?.igUid.isNullOrBlank()
                        // The summary replaces the inputs only when both the saved IGN and UID are
                        // non-blank. If either is missing, both fields are shown, prefilled with
                        // whatever value the profile does have.
                        if (hasSavedGameId) {
                            Surface(
                                modifier = Modifier.fillMaxWidth().border(1.dp, NeonViolet.copy(alpha = 0.3f), RoundedCornerShape(12.dp)),
                                shape    = RoundedCornerShape(12.dp),
                                color    = NeonViolet.copy(alpha = 0.1f)
                            ) {
                                Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                    // These lines show the profile values from me, read directly
                                    // rather than from the igName and igUid state.
                                    Text("IGN: ${me?.igName.orEmpty()}", style = MaterialTheme.typography.bodySmall.copy(color = TextPrimary))
                                    Text("UID: ${me?.igUid.orEmpty()}", style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
                                }
                            }
                        } else {
                            // The prompt names the game, or the word "game" when t.game is blank.
                            Text(
                                "Apni ${t.game.ifBlank { "game" }} ID daalo 🎮",
                                style = MaterialTheme.typography.labelLarge.copy(color = NeonViolet, fontWeight = FontWeight.Bold)
                            )
                            DalsatraTextField(
                                value         = igName,
                                onValueChange = { igName = it },
                                label         = "In-game Name (IGN)",
                                leadingIcon   = Icons.Rounded.Person
                            )
                            // KeyboardType.Number only changes the soft keyboard that is offered.
                            // The value remains a free string and is not checked for digits here.
                            DalsatraTextField(
                                value         = igUid,
                                onValueChange = { igUid = it },
                                label         = "In-game UID / ID",
                                leadingIcon   = Icons.Rounded.Badge,
                                keyboardType  = KeyboardType.Number
                            )
                        }
                        // The fee block appears only for paid entries. discount and effectiveFee
                        // above repeat the join button's calculation, so a creator sees the same
                        // figure in both places; for example, 25 becomes 23 at 10%.
                        if (t.entryFee > 0) {
                            if (discount > 0) {
                                Row(
                                    verticalAlignment     = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                                ) {
                                    // The listed fee is struck through, and the discounted fee and
                                    // the percent badge follow it in the same row.
                                    Text(
                                        t.entryFee.toRupeesShort(),
                                        style = MaterialTheme.typography.bodySmall.copy(color = TextMuted, textDecoration = TextDecoration.LineThrough)
                                    )
                                    Text(
                                        effectiveFee.toRupeesShort(),
                                        style = MaterialTheme.typography.titleMedium.copy(color = NeonGreen, fontWeight = FontWeight.Bold)
                                    )
                                    Surface(shape = RoundedCornerShape(6.dp), color = NeonViolet) {
                                        Text(
                                            "$discount% OFF",
                                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                            style    = MaterialTheme.typography.labelSmall.copy(color = Color.White, fontWeight = FontWeight.Bold)
                                        )
                                    }
                                }
                            } else {
                                // Without a discount, the plain listed fee is shown instead.
                                Text(
                                    "Entry Fee: ${t.entryFee.toRupeesShort()}",
                                    style = MaterialTheme.typography.bodyMedium.copy(color = NeonOrange, fontWeight = FontWeight.Bold)
                                )
                            }
                            // payable is the discounted fee. The balance line turns NeonGreen when
                            // the wallet and creator balances together cover it, and StatusLive
                            // otherwise; for example, wallet 20.0 plus game 5.0 against 23 shows
                            // green. The creator balance is listed only when above 0. This colour
                            // does not feed into canConfirm.
                            val payable = effectiveFee.toDouble()
                            val creatorBal = me?.creatorBalance ?: 0.0
                            Text(
                                "Wallet Balance: ${walletBalance.toRupees()}" + (if (creatorBal > 0.0) "  +  Game ${creatorBal.toRupees()}" else ""),
                                style = MaterialTheme.typography.bodySmall.copy(color = if (walletBalance + creatorBal >= payable) NeonGreen else StatusLive)
                            )
                        }
                        // Rules consent checkbox — blocks the Confirm button.
                        if (t.rules.isNotBlank()) {
                            // The checkbox row appears only when rules are non-blank. agreedRules
                            // also controls whether the seat picker below is shown.
                            Row(
                                verticalAlignment     = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                Checkbox(
                                    checked         = agreedRules,
                                    onCheckedChange = { agreedRules = it },
                                    colors          = CheckboxDefaults.colors(checkedColor = NeonViolet, uncheckedColor = TextMuted)
                                )
                                Text(
                                    "I accept the match rules 📜",
                                    style    = MaterialTheme.typography.labelSmall.copy(color = TextSecondary),
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                        // Seat picker — unlocked when the tournament has
                        // slots and either no rules or accepted rules.
                        // Seats are grouped by team size (squad / duo / solo).
                        if (t.totalSlots > 0 && (t.rules.isBlank() || agreedRules)) {
                            // The seat picker needs slots to exist and the rules condition to be
                            // met. Unticking the rules hides the picker but keeps selectedSeat as
                            // it was.
                            Spacer(Modifier.height(4.dp))
                            // Team size comes from substrings in gameMode, compared
                            // case-insensitively and checked in order. A mode naming both squad
                            // and duo counts as squad (4); any other mode gives solo seats of size
                            // 1.
                            val teamSize = when {
                                t.gameMode.contains("squad", ignoreCase = true) -> 4
                                t.gameMode.contains("duo", ignoreCase = true)   -> 2
                                else                                            -> 1
                            }
                            Text(
                                "Choose Your Seat 🎯",
                                style = MaterialTheme.typography.labelLarge.copy(color = NeonViolet, fontWeight = FontWeight.Bold)
                            )
                            // Shows the current pick, or a prompt while selectedSeat is still 0.
                            Text(
                                if (selectedSeat > 0) "Selected: Seat #$selectedSeat" else "No seat selected",
                                style = MaterialTheme.typography.labelSmall,
                                color = TextSecondary
                            )
                            Spacer(Modifier.height(6.dp))
                            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // The legend colours match the seat box colours chosen further
                                // down, so the two must be changed together.
                                LegendDot(BgElevated, "Open")
                                LegendDot(NeonViolet, "You")
                                LegendDot(StatusLive.copy(alpha = 0.18f), "Taken")
                            }
                            Spacer(Modifier.height(6.dp))
                            // heightIn caps the grid at 340dp with its own scroll, so large slot
                            // counts stay inside the dialog. Seats 1..totalSlots are split into
                            // consecutive groups of teamSize. For example, 10 slots in squad mode
                            // give seats 1–4, 5–8 and 9–10, and the last team is short.
                            Column(
                                modifier            = Modifier.heightIn(max = 340.dp).verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                (1..t.totalSlots).chunked(teamSize).forEachIndexed { index, teamSeats ->
                                    Surface(
                                        modifier = Modifier.fillMaxWidth().border(1.dp, BorderColor, RoundedCornerShape(12.dp)),
                                        shape    = RoundedCornerShape(12.dp),
                                        color    = BgDeep
                                    ) {
                                        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                                            // A "Team N" heading is shown only when teams have
                                            // more than one seat. N is the 1-based index of the
                                            // group.
                                            if (teamSize > 1) {
                                                Text("Team ${index + 1}", style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                                            }
                                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                                teamSeats.forEach { seat ->
                                                    val taken = seat in takenSeats
                                                    // mine compares against selectedSeat, and taken
                                                    // looks the seat up in the set built from
                                                    // participants.
                                                    val mine  = selectedSeat == seat
                                                    Box(
                                                        modifier = Modifier
                                                            .size(40.dp)
                                                            .background(
                                                                when {
                                                                    // mine is checked before taken, so a selected seat
                                                                    // that later appears in takenSeats still shows as
                                                                    // selected. Taken boxes have clicks disabled.
                                                                    // Tapping an open box selects it, and tapping the
                                                                    // selected box again keeps it selected.
                                                                    mine  -> NeonViolet
                                                                    taken -> StatusLive.copy(alpha = 0.18f)
                                                                    else  -> BgElevated
                                                                },
                                                                RoundedCornerShape(8.dp)
                                                            )
                                                            .clickable(enabled = !taken) { selectedSeat = seat },
                                                        contentAlignment = Alignment.Center
                                                    ) {
                                                        // The box shows only the seat number; its state is
                                                        // conveyed by the background colour alone.
                                                        Text("$seat", style = MaterialTheme.typography.labelMedium)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                },
                shape = RoundedCornerShape(20.dp),
                containerColor = BgCard
            )
        }
    }
}

// ── Navigation ──
private fun navigateToMatchResult(navController: NavController, tid: String) {
    // Pushes the results route built by Screen.MatchResult from the tournament id. It does not pop
    // this entry, so Back returns to the detail screen.
    navController.navigate(Screen.MatchResult.createRoute(tid))
}

private fun navigateToWaitingRoom(navController: NavController, tid: String) {
    // Pushes the waiting room route for this tournament on top of the detail screen.
    navController.navigate(Screen.WaitingRoom.createRoute(tid))
}

private fun navigateToRoomId(navController: NavController, tid: String) {
    // Pushes the room details route, which opens RoomIdScreen for the same id.
    navController.navigate(Screen.RoomId.createRoute(tid))
}

private fun navigateToMatchChat(navController: NavController, tournamentId: String) {
    // Called from RoomIdScreen's chat button; it pushes the match chat route for the tournament.
    navController.navigate(Screen.MatchChat.createRoute(tournamentId))
}

// ── Room ID screen ──

// Room details of a tournament: the join link, room id and password with copy actions,
// the match chat button and a form to report cheaters.
@Composable
fun RoomIdScreen(
    navController: NavController,
    tid: String,
    viewModel: TournamentViewModel = hiltViewModel()
) {
    // This screen collects the same tournament flow and triggers its own load, so it works even
    // when opened without passing through the detail screen.
    val state by viewModel.tournament.collectAsState()

    val clipboard = LocalClipboardManager.current
    // copied holds the text for one shared confirmation banner. Both copy actions and a successful
    // report write to it, and each write replaces the previous text; nothing clears it.
    val copied = remember { mutableStateOf("") }

    // Keyed on tid, so the load runs on entry and again only for a different id.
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

            // t is a local copy so it can be null-checked. While it is null, a spinner fills the
            // rest of the column under the header and back button. Once loaded, the match chat
            // button is always shown, whether or not a room id exists.
            val t = state
            if (t == null) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = NeonViolet)
                }
            } else {
                // ── Match Chat ─────────────────────────────────────────────────
                GradientButton(
                    text = "💬 Open Match Chat",
                    onClick = { navigateToMatchChat(navController, tid) },
                    modifier = Modifier.fillMaxWidth()
                )

                // ── Live room link (where the Room ID is announced) ────────────
                if (t.joinLink.isNotBlank()) {
                    // The URI handler is read inside this branch, so it is obtained only when a
                    // join link exists.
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
                            // openUri is wrapped in runCatching, so a link that cannot be opened
                            // fails silently with no message. The button label falls back to a
                            // fixed text when joinLinkLabel is blank.
                            GradientButton(
                                text = t.joinLinkLabel.ifBlank { "Open Live / Channel" },
                                onClick = { runCatching { uriHandler.openUri(t.joinLink) } },
                                modifier = Modifier.fillMaxWidth(),
                                gradient = Brush.horizontalGradient(listOf(NeonCyan, NeonViolet))
                            )
                        }
                    }
                }

                // With no room id, the waiting message appears only when there is also no join
                // link. When a link exists, the link card already tells the user where the id will
                // be announced.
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
                    // The password card is shown whenever roomId is set. A blank password displays
                    // as a dash, and Copy still copies the raw value.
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
                        // Lives inside the room-id branch, so copy and report messages show only
                        // while a room id is present.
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
                            // A fixed list of instructions, not taken from t.rules. Each entry
                            // becomes a bullet row.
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
                    // showReport and the collected reportState sit inside the room-id branch, so
                    // the report button exists only once a room id is set.
                    val showReport = remember { mutableStateOf(false) }
                    // Only Success is handled here. It writes the confirmation into the shared
                    // banner, closes the dialog and resets reportState so a later report can
                    // trigger this effect again. Any other state leaves the dialog as it is and
                    // shows no text.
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
                        // The field states are remembered inside the if block, so they are
                        // discarded when the dialog closes and start empty the next time it opens.
                        val rName = remember { mutableStateOf("") }
                        val rReason = remember { mutableStateOf("") }
                        val rProof = remember { mutableStateOf("") }
                        AlertDialog(
                            onDismissRequest = { showReport.value = false },
                            title = { Text("Report Player") },
                            text = {
                                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                                    // The warning names the loaded tournament's title so the
                                    // report is tied to this match.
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
                                            // Submission needs a non-blank player and reason; the
                                            // proof may stay empty. With a required field blank,
                                            // the button does nothing and shows no message. All
                                            // three values are trimmed. The id sent is t.tid from
                                            // the loaded record, not the route's tid.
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

// Glass card with a label, a value (a dash when blank) and a copy button.
@Composable
private fun RoomDetailCard(label: String, value: String, onCopy: () -> Unit) {
    // Renders one copyable room field. The caller supplies onCopy, so the card itself never
    // touches the clipboard.
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(label, style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary))
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Blank values show a dash. weight 1f gives the text the space left of the icon, so
            // long ids wrap instead of pushing the copy button out of view. The 3sp letter spacing
            // spreads the characters apart for reading.
            Text(
                value.ifBlank { "—" },
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall.copy(
                    color = NeonCyan, fontWeight = FontWeight.Bold, letterSpacing = 3.sp
                )
            )
            // Copy runs the caller's callback, which on this screen sets the clipboard and the
            // shared banner text.
            IconButton(onClick = onCopy) {
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Copy",
                    tint = NeonCyan,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}

// Small rounded colour swatch followed by a muted label.
@Composable
private fun LegendDot(color: Color, label: String) {
    // Draws a swatch and its label in one centred row with a 4dp gap.
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // clip comes before background so the fill takes the rounded shape. The border uses the
        // same shape, so light swatches such as BgElevated still show an outline against the
        // dialog.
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
