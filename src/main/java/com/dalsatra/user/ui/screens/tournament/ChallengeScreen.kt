/*
 * Renders the 1v1 challenge screen from a ChallengeViewModel: a form to post a stake, the user's
 * own challenges, and other users' open challenges. StateFlows from the view model are collected
 * into Compose state, and user actions call create, cancel or accept, whose outcome comes back
 * through the shared state flow. A LaunchedEffect turns each Success or Error into a one-line
 * message and then calls resetState. ChallengeRow draws each challenge card and picks its colour,
 * label and action from the challenge status and the viewer's uid. When the config disables duels,
 * only a placeholder is drawn.
 */
package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CurrencyRupee
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.Challenge
import com.dalsatra.user.ui.components.DalsatraBottomBar
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.EmptyState
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.components.OutlinedNeonButton
import com.dalsatra.user.ui.components.SectionCard
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.utils.toRupees
import com.dalsatra.user.viewmodel.ChallengeViewModel

/**
 * Every value shown comes from the view model's flows; only stakeInput and msg are local, kept
 * across recomposition by remember.
 */
@Composable
fun ChallengeScreen(
    navController: NavController,
    viewModel: ChallengeViewModel = hiltViewModel()
) {
    val open    by viewModel.openChallenges.collectAsState()
    val mine    by viewModel.myChallenges.collectAsState()
    val state   by viewModel.state.collectAsState()
    val cfg     by viewModel.appConfig.collectAsState()
    val me      by viewModel.me.collectAsState()
    // A plain property read, not a collected flow, so a later change to it does not by itself
    // cause recomposition.
    val myUid   = viewModel.myUid

    var stakeInput by remember { mutableStateOf("") }
    // Holds the feedback line; it is cleared on every edit of the stake and set either by the
    // LaunchedEffect or by the post button's bound checks.
    var msg        by remember { mutableStateOf("") }

    // Keyed on state, so the block reruns whenever the view model emits a new state; Success also
    // clears the stake field, and any other state, such as Loading, leaves the message untouched.
    LaunchedEffect(state) {
        when (val s = state) {
            is UiState.Success -> { msg = "✅ Done!"; stakeInput = ""; viewModel.resetState() }
            is UiState.Error   -> { msg = "❌ ${s.message}"; viewModel.resetState() }
            else -> {}
        }
    }

    // isNaruto only changes the top bar title here; the container colour comes from the theme
    // background.
    val theme = LocalAppTheme.current
    val bg = theme.background
    Scaffold(
        topBar = { DalsatraTopBar(
            if (theme.isNaruto) "⚡ 1v1 Shinobi Duel" else "⚔️ 1v1 Challenge",
            { navController.popBackStack() }) },
        bottomBar = { DalsatraBottomBar(navController) },
        containerColor = bg
    ) { padding ->
        if (!cfg.duelEnabled) {
            // When duels are off, the return@Scaffold below skips the whole list, so none of the
            // create, accept or cancel controls are composed.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                EmptyState("⚔️", "Coming soon", "1v1 Challenges abhi band hain. Jald hi chalu honge!")
            }
            return@Scaffold
        }

        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // ── Create challenge ───────────────────────────────────────────────
            item {
                SectionCard("Create Challenge") {
                    Text(
                        "Dono players stake dete hain. Jeetne wale ko total milta hai (" +
                            "${cfg.duelCommissionPercent.toInt()}% platform fee ke baad). Result admin declare karta hai.",
                        style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary)
                    )
                    Spacer(Modifier.height(10.dp))
                    // A zero or negative config value falls back to a default, e.g. duelMinStake =
                    // 0 gives a label of "₹10 - ₹10000". The post button checks the stake against
                    // these bounds before anything is sent.
                    val minS = cfg.duelMinStake.takeIf { it > 0 } ?: 10.0
                    val maxS = cfg.duelMaxStake.takeIf { it > 0 } ?: 10000.0
                    // Empty both when the profile has not loaded yet and when it has no in-game
                    // ID, and either case shows the warning below.
                    val igUid = me?.igUid.orEmpty()
                    DalsatraTextField(
                        value = stakeInput, onValueChange = {
                            stakeInput = it
                            msg = ""
                        },
                        label = "Stake (₹${minS.toInt()} - ₹${maxS.toInt()})", leadingIcon = Icons.Filled.CurrencyRupee,
                        keyboardType = KeyboardType.Number)
                    // Empty or unparsable input counts as 0, which keeps the payout preview
                    // hidden.
                    val amt = stakeInput.toDoubleOrNull() ?: 0.0
                    if (amt > 0) {
                        // Both players stake the same amount; the winner gets the pot minus the platform commission
                        val pot = 2 * amt
                        // Example: a stake of 100 with a 10 percent commission gives a pot of 200
                        // and a payout of 200 * 90 / 100 = 180.
                        val payout = pot * (100 - cfg.duelCommissionPercent) / 100.0
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "Winner gets ${payout.toRupees()}",
                            style = MaterialTheme.typography.labelMedium.copy(color = NeonGreen, fontWeight = FontWeight.Bold)
                        )
                    }
                    // This is only a warning; the post button stays enabled with a blank ID. The
                    // challenge carries the in-game name of the profile, not this ID.
                    if (igUid.isBlank())
                        Text("⚠️ Pehle profile me in-game ID save karo.",
                            style = MaterialTheme.typography.labelSmall.copy(color = NeonOrange))
                    Spacer(Modifier.height(10.dp))
                    GradientButton("⚔️ Challenge post karo", {
                        // The button is enabled only when the text parses as an Int. The outcome
                        // arrives through state.
                        val amount = stakeInput.toDoubleOrNull() ?: 0.0
                        // With the default bounds, "5" shows "Minimum stake ₹10" and "20000" shows
                        // "Maximum stake ₹10000"; only an amount inside the range reaches create.
                        when {
                            amount < minS -> msg = "❌ Minimum stake ₹${minS.toInt()}"
                            amount > maxS -> msg = "❌ Maximum stake ₹${maxS.toInt()}"
                            else -> viewModel.create(amount, me?.preferredGame.orEmpty(), "1v1")
                        }
                    }, Modifier.fillMaxWidth(),
                        enabled = stakeInput.toIntOrNull() != null,
                        isLoading = state is UiState.Loading,
                        gradient = Brush.horizontalGradient(listOf(NeonPink, NeonViolet)))
                    if (msg.isNotEmpty()) {
                        Spacer(Modifier.height(8.dp))
                        // Colour is chosen from the message prefix: the success text from the
                        // LaunchedEffect is green, and every other message, whether an error or a
                        // bound check, uses StatusLive.
                        Text(msg, style = MaterialTheme.typography.labelSmall.copy(color = if (msg.startsWith("✅")) NeonGreen else StatusLive))
                    }
                    me?.let { u ->
                        Spacer(Modifier.height(6.dp))
                        // totalBalance is printed as it is, not through toRupees like the other
                        // amounts on this screen.
                        Text("Balance: ₹${u.totalBalance}",
                            style = MaterialTheme.typography.labelSmall.copy(color = NeonGreen, fontWeight = FontWeight.Bold))
                    }
                }
            }

            // ── My challenges ──────────────────────────────────────────────────
            if (mine.isNotEmpty()) {
                item { Text("Mere Challenges", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)) }
                // Lazy list keys must be unique, so two challenges with the same id would make the
                // list throw; rows here never offer Accept, and Cancel appears only on challenges
                // the user created that are still open.
                items(mine, key = { it.id }) { c ->
                    ChallengeRow(c, myUid, canAccept = false,
                        onAccept = {}, onCancel = { viewModel.cancel(c.id) })
                }
            }

            // ── Open challenges ────────────────────────────────────────────────
            item { Text("Open Challenges", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)) }
            // Filtering out the user's own challenges means the Accept button is never offered on
            // a challenge they created.
            val others = open.filter { it.createdBy != myUid }
            if (others.isEmpty()) {
                // Shown whenever nothing is left after filtering, even if the open list held
                // challenges created by the user.
                item { EmptyState("⚔️", "Koi open challenge nahi", "Khud ka challenge post karein.") }
            } else {
                items(others, key = { it.id }) { c ->
                    ChallengeRow(c, myUid, canAccept = true,
                        onAccept = { viewModel.accept(c.id) },
                        onCancel = {})
                }
            }
            item { Spacer(Modifier.height(16.dp)) }
        }
    }
}

/**
 * The caller decides through canAccept whether Accept may appear, while Cancel depends only on
 * ownership and status.
 */
@Composable
private fun ChallengeRow(
    challenge: Challenge, myUid: String, canAccept: Boolean,
    onAccept: () -> Unit, onCancel: () -> Unit
) {
    // Unknown status strings fall back to TextMuted; a completed challenge is coloured from the
    // viewer's side, green only when myUid is the winner.
    val statusColor = when (challenge.status) {
        "open"      -> NeonCyan
        "accepted"  -> NeonOrange
        "completed" -> if (challenge.winner == myUid) NeonGreen else TextMuted
        "draw"      -> GoldColor
        else        -> TextMuted
    }
    Surface(Modifier.fillMaxWidth().border(1.dp, BorderColor, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp), color = BgCard) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The creator's name falls back from in-game name to account name to "Player".
                Text(
                    challenge.createdByIgn.ifBlank { challenge.createdByName.ifBlank { "Player" } },
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.weight(1f), maxLines = 1)
                Text("VS", style = MaterialTheme.typography.labelMedium.copy(color = NeonPink, fontWeight = FontWeight.Black))
                Text(
                    when {
                        // A blank opponent means nobody has accepted yet and shows a dash before
                        // any name fallback is tried.
                        challenge.opponent.isBlank() -> "—"
                        challenge.opponentIgn.isNotBlank() -> challenge.opponentIgn
                        challenge.opponentName.isNotBlank() -> challenge.opponentName
                        else -> "Player"
                    },
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.weight(1f), textAlign = TextAlign.End, maxLines = 1)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Stake ${challenge.stake.toRupees()}",
                    style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary),
                    modifier = Modifier.weight(1f))
                Surface(shape = RoundedCornerShape(8.dp), color = statusColor.copy(0.15f)) {
                    // A completed challenge shows the viewer's result with the payout, and any
                    // other status is shown upper-cased, e.g. "accepted" becomes "ACCEPTED" and
                    // "draw" becomes "DRAW".
                    val label = if (challenge.status == "completed") {
                        if (challenge.winner == myUid) "WON ${challenge.payout.toRupees()}" else "LOST"
                    } else challenge.status.uppercase()
                    Text(
                        label,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.labelSmall.copy(color = statusColor, fontWeight = FontWeight.Bold))
                }
            }
            // Branches are checked in order, so a row that can be accepted never shows Cancel;
            // with canAccept false, an open challenge by the user shows Cancel, and an accepted
            // one shows the waiting hint to whoever views it.
            if (canAccept && challenge.status == "open") {
                GradientButton("Accept ${challenge.stake.toRupees()}",
                    onAccept, Modifier.fillMaxWidth(),
                    gradient = Brush.horizontalGradient(listOf(NeonCyan, NeonViolet)))
            } else if (challenge.createdBy == myUid && challenge.status == "open") {
                OutlinedNeonButton("Cancel & refund", onCancel, Modifier.fillMaxWidth())
            } else if (challenge.status == "accepted") {
                Text("⏳ Match khelo, phir admin result declare karega.",
                    style = MaterialTheme.typography.labelSmall.copy(color = NeonOrange))
            }
        }
    }
}
