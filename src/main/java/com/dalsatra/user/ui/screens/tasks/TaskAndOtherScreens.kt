/*
 * Shows the earning screen and a separate watch-to-earn screen, both driven by TaskViewModel state
 * flows that are collected as Compose state. TaskScreen builds one lazy list: a header, optional
 * season pass and daily check-in cards, a feedback box, then one TaskCard per task. Taps are sent
 * back to the view model through claim, check-in, pass-claim, proof-submit and navigation
 * callbacks. Each result flow is watched by a LaunchedEffect that turns a Success or Error into
 * one feedback string and then calls the matching reset method. The social and watch timers count
 * down once per second through an effect keyed on the count, and their claim buttons appear only
 * when the count reaches zero.
 */
package com.dalsatra.user.ui.screens.tasks

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.Task
import com.dalsatra.user.data.model.User
import com.dalsatra.user.ui.components.DalsatraBottomBar
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.EmptyState
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.GradVioletStart
import com.dalsatra.user.ui.theme.GradVioletEnd
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.TaskViewModel
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import com.dalsatra.user.ui.theme.White10
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.utils.RankSystem
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonOrange
import androidx.compose.foundation.BorderStroke
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.platform.LocalUriHandler
import com.dalsatra.user.data.model.UserTaskProgress
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.utils.toRupeesShort
import kotlinx.coroutines.delay

/**
 * The view model defaults to the one hiltViewModel supplies for the current navigation entry. All
 * screen state is read from its flows, and the only state kept here is the feedback text and the
 * task waiting for a proof image.
 */
@Composable
fun TaskScreen(navController: NavController, viewModel: TaskViewModel = hiltViewModel()) {
    // Each collected flow is read through a delegate, so any new emission recomposes the screen,
    // including the whole lazy list built below.
    val taskList      by viewModel.tasks.collectAsState()
    val progress      by viewModel.taskProgress.collectAsState()
    val claimState    by viewModel.claimState.collectAsState()
    val user          by viewModel.user.collectAsState()
    val myProofs      by viewModel.myProofs.collectAsState()
    val proofState    by viewModel.proofState.collectAsState()
    val checkinState  by viewModel.checkinState.collectAsState()
    val passState by viewModel.passState.collectAsState()
    val cfg           by viewModel.appConfig.collectAsState()

    // Feedback message shown above the task list
    var snackMsg by remember { mutableStateOf("") }

    // ─── Season pass state ────────────────────────────────────────
    LaunchedEffect(passState) {
        // The effect is keyed on passState, so it runs again only when the collected value
        // changes. A Loading or idle value falls into the empty branch and leaves the current
        // message in place.
        when (passState) {
            is UiState.Success -> {
                // Here data is the coin amount, a Long according to passState's type.
                snackMsg = "🎁 Season Pass reward! +${(passState as UiState.Success).data} coins 🪙"
                // The view model is asked to reset right after the message is written. Without
                // that, the same Success value would stay in passState until the next claim.
                viewModel.resetPass()
            }
            is UiState.Error -> {
                // The explicit cast is needed because passState is a delegated local property, and
                // Kotlin does not smart-cast those inside a when branch.
                snackMsg = "❌ ${(passState as UiState.Error).message}"
                viewModel.resetPass()
            }
            else -> {}
        }
    }

    // ─── Daily check-in state ─────────────────────────────────────
    LaunchedEffect(checkinState) {
        // Same pattern as the pass effect: set the message once for a Success or Error result,
        // then hand the state back through resetCheckin.
        when (checkinState) {
            is UiState.Success -> {
                // The Success data is destructured into the streak day and the coin reward. For
                // example, a (3, 5) pair produces "Day 3 check-in! +5 coins".
                val (streak, reward) = (checkinState as UiState.Success).data
                snackMsg = "✅ Day $streak check-in! +$reward coins 🪙"
                viewModel.resetCheckin()
            }
            is UiState.Error -> {
                snackMsg = "❌ ${(checkinState as UiState.Error).message}"
                viewModel.resetCheckin()
            }
            else -> {}
        }
    }

        // The context is captured during composition so that the picker callback, which runs
        // later, can reach contentResolver and cacheDir.
        val context = androidx.compose.ui.platform.LocalContext.current

        // Task waiting for a proof image + image picker
        var proofTask by remember { mutableStateOf<Task?>(null) }

        // GetContent returns a content URI, or null if the user backs out. The callback reads
        // proofTask, which onUploadProof sets just before it launches the picker.
        val proofPicker = rememberLauncherForActivityResult(
            ActivityResultContracts.GetContent()
        ) { uri: Uri? ->
            val task = proofTask
            // Nothing is submitted if the pick was cancelled or no task had been set for it.
            if (uri != null && task != null) {
                // This first stream only checks that the URI can be opened; it is closed straight
                // away and a fresh stream is opened for the copy.
                val inputStream = context.contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    inputStream.close()
                    // The millisecond timestamp gives each pick its own cache file name, and the
                    // .jpg suffix is fixed whatever the picked type is.
                    val file = java.io.File(context.cacheDir, "proof_${System.currentTimeMillis()}.jpg")
                    // The nested use blocks close both the input and the output stream, even if
                    // copyTo throws partway through.
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        file.outputStream().use { output -> input.copyTo(output) }
                    }
                    // The copied file is read back fully into a byte array and passed with the
                    // task to submitProof.
                    viewModel.submitProof(task, file.readBytes())
                }
            }
        }

    // Claim / proof feedback
    LaunchedEffect(claimState) {
        // Claim results write the shared feedback text. An error keeps the ❌ prefix so the
        // feedback box below draws it in red.
        when (claimState) {
            is UiState.Success -> { snackMsg = "🎉 Reward claimed!"; viewModel.resetClaimState() }
            is UiState.Error   -> { snackMsg = "❌ ${(claimState as UiState.Error).message}"; viewModel.resetClaimState() }
            else               -> {}
        }
    }
    // Proof submission follows the same pattern: confirm or report the error, then
    // resetProofState.
    LaunchedEffect(proofState) {
        when (proofState) {
            is UiState.Success -> { snackMsg = "✅ Proof bhej diya — admin approve karega"; viewModel.resetProofState() }
            is UiState.Error   -> { snackMsg = "❌ ${(proofState as UiState.Error).message}"; viewModel.resetProofState() }
            else               -> {}
        }
    }

    // The theme flag isNaruto chooses every shape, colour and label variant on this screen, so a
    // new look needs a branch at each of these points.
    val appTheme  = LocalAppTheme.current
    val isNaruto  = appTheme.isNaruto
    // The same shape object is passed to clip and to border, so the outline follows the clipped
    // corners exactly.
    val cardShape = if (isNaruto) CutCornerShape(16.dp) else RoundedCornerShape(20.dp)
    // With isNaruto set, the header gradient runs from a fixed dark colour into the theme's card
    // colour; otherwise it uses the violet gradient pair.
    val cardBg    = if (isNaruto) Brush.linearGradient(listOf(Color(0xFF381504), appTheme.card))
    else Brush.linearGradient(listOf(GradVioletEnd, GradVioletStart))
    val cardBrd   = if (isNaruto) appTheme.border else NeonViolet.copy(0.3f)

    // The Scaffold padding is applied to the list so its first and last items are not drawn under
    // the top and bottom bars.
    Scaffold(
        topBar    = { DalsatraTopBar(if (isNaruto) "📜 Shinobi Missions & Bounty" else "⭐ Earn & Tasks") },
        bottomBar = { DalsatraBottomBar(navController) },
        containerColor = appTheme.background
    ) { padding ->
        LazyColumn(
            contentPadding      = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            modifier            = Modifier.fillMaxSize().padding(padding)
        ) {

            // ── Earning header card ───────────────────────────────
            item {
                // The header card draws the background and border inside the clip, then pads, so
                // the 20 dp padding sits inside the outline.
                Box(
                    Modifier.fillMaxWidth()
                        .clip(cardShape)
                        .background(cardBg)
                        .border(1.dp, cardBrd, cardShape)
                        .padding(20.dp)
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            if (isNaruto) "📜 BOUNTY MISSIONS" else "🎯 EARNING CENTER",
                            fontSize      = 22.sp,
                            fontWeight    = FontWeight.Black,
                            color         = Color.White,
                            letterSpacing = 1.sp
                        )
                        Text(
                            if (isNaruto)
                                "Complete missions → Earn coins → Level up your Ninja rank 💪"
                            else
                                "Complete tasks → Earn coins → Use them here 💰",
                            fontSize   = 13.sp,
                            color      = if (isNaruto) TextSecondary else Color(0xFFD1C4E9),
                            lineHeight = 20.sp
                        )
                        // Coin balance pill
                        Box(
                            Modifier
                                .clip(if (isNaruto) RoundedCornerShape(8.dp) else RoundedCornerShape(50.dp))
                                .background(if (isNaruto) Color(0x22FF9800) else Color(0x22FDD835))
                                .border(1.dp,
                                    if (isNaruto) Color(0x55FF9800) else Color(0x55FDD835),
                                    if (isNaruto) RoundedCornerShape(8.dp) else RoundedCornerShape(50.dp)
                                )
                                .padding(horizontal = 14.dp, vertical = 6.dp)
                        ) {
                            Row(
                                verticalAlignment     = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(5.dp)
                            ) {
                                Text("🪙", fontSize = 14.sp)
                                // A null user shows 0 coins instead of text such as "null Coins".
                                Text(
                                    "${user?.coins ?: 0} Coins",
                                    color      = if (isNaruto) ChakraOrange else Color(0xFFFDD835),
                                    fontWeight = FontWeight.Black, fontSize = 14.sp
                                )
                            }
                        }
                    }
                }
            }

            // ── Season Pass ───────────────────────────────────────────
            if (cfg.seasonPassEnabled) {
                // The card is emitted only when the app config enables the season pass, and it
                // is loading while the same passState that drives the snack message is.
                item {
                    // The lambda passes the tapped level number and track name straight to
                    // claimPass. The card itself decides which tiles may be tapped.
                    SeasonPassCard(user, cfg, passState is UiState.Loading) { lv, track ->
                        viewModel.claimPass(lv, track)
                    }
                }
            }
            
            // ── Daily check-in ────────────────────────────────────────
            if (cfg.dailyStreakEnabled) {
                // The check-in card appears only when the config enables the daily streak, and its
                // loading flag follows the same checkinState that sets the feedback text.
                item {
                    // doneToday compares the user's stored date string with today's India-zone
                    // date in yyyy-MM-dd form, so the two formats must match character for
                    // character. A null date is never equal, so the card then offers a claim.
                    DailyCheckinCard(
                        ladderCsv = cfg.checkinRewardsCsv,
                        streak    = user?.checkinStreak ?: 0,
                        doneToday = user?.lastCheckinDate == todayIstStr(),
                        loading   = checkinState is UiState.Loading,
                        onClaim   = { viewModel.checkIn() }
                    )
                }
            }

            // ── Snack feedback ────────────────────────────────────────
            // Errors start with ❌; every other message is a success and shows green.
            if (snackMsg.isNotBlank()) {
                // The feedback box is its own list item above the tasks, and it stays until
                // another result replaces the text.
                item {
                    Box(
                        Modifier.fillMaxWidth()
                            .clip(if (isNaruto) RoundedCornerShape(8.dp) else RoundedCornerShape(10.dp))
                            .background(
                                if (!snackMsg.startsWith("❌")) Color(0x2200E676)
                                else Color(0x22FF5252)
                            )
                            .border(1.dp,
                                if (!snackMsg.startsWith("❌")) NeonGreen.copy(0.4f)
                                else Color.Red.copy(0.4f),
                                if (isNaruto) RoundedCornerShape(8.dp) else RoundedCornerShape(10.dp)
                            )
                            .padding(14.dp)
                    ) {
                        Text(snackMsg,
                            color      = if (!snackMsg.startsWith("❌")) NeonGreen else Color(0xFFFF5252),
                            fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    }
                }
            }

            // An empty task list shows only the placeholder. The section header is emitted only
            // when there is at least one task.
            if (taskList.isEmpty()) {
                item { EmptyTasksPlaceholder() }
            } else {
                item {
                    Text(
                        if (isNaruto) "🏯 ACTIVE MISSIONS" else "AVAILABLE TASKS",
                        color         = TextSecondary,
                        fontSize      = 11.sp,
                        fontWeight    = FontWeight.ExtraBold,
                        letterSpacing = 1.5.sp
                    )
                }

                // Each task is a separate item keyed by taskId, so remembered card state such as
                // the social countdown stays with its task when the list changes. LazyColumn
                // requires the keys to be unique and throws on a duplicate.
                taskList.forEach { task ->
                    item(key = task.taskId) {
                        // userProgress is the first progress entry with the same taskId, or null
                        // if there is none. matchesDone falls back to 0 when there is no user.
                        TaskCard(
                            task          = task,
                            userProgress  = progress.firstOrNull { it.taskId == task.taskId },
                            matchesDone   = user?.totalMatches ?: 0,
                            // The newest proof for this task decides what the card offers.
                            proofStatus   = myProofs.filter { it.taskId == task.taskId }
                                .maxByOrNull { it.createdAt }?.status,
                            onClaim       = { viewModel.claimTask(task) },
                            onWatch       = { navController.navigate(Screen.WatchEarn.createRoute(task.taskId)) },
                            // The task is remembered first, so the picker's result goes to it.
                            onUploadProof = { proofTask = task; proofPicker.launch("image/*") }
                        )
                    }
                }
            }
        }
    }
}


// ══════════════════════════════════════════════════════════════════════════════
// ✅ SEASON PASS CARD
// ══════════════════════════════════════════════════════════════════════════════

// ── Season Pass card ──────────────────────────────────────────────────────────
@Composable
private fun SeasonPassCard(
    user: User?,
    cfg: AppConfigData,
    loading: Boolean,
    onClaim: (Int, String) -> Unit
) {
    // XP, the current pass level and the bar fraction all come from RankSystem, with the config's
    // XP-per-level value passed to the last two.
    val xp      = RankSystem.xpOf(user)
    val level   = RankSystem.passLevel(xp, cfg.passXpPerLevel)
    val prog    = RankSystem.passProgress(xp, cfg.passXpPerLevel)
    // With no user, the card shows the free track with no levels claimed.
    val isPrem  = user?.passPremium ?: false
    // The rewards parse drops entries that are not integers, so " 10, 20,x,30" gives [10, 20, 30].
    // The later rewards then move down one level. The parse is remembered against both CSVs and
    // isPrem, so switching track reparses it.
    val claimed = user?.claimedPassLevels ?: listOf()
    // Rewards of the active track, one per level, parsed from the config's CSV
    val levels  = remember(cfg.passFreeRewardsCsv, cfg.passPremiumRewardsCsv, isPrem) {
        (if (isPrem) cfg.passPremiumRewardsCsv else cfg.passFreeRewardsCsv).split(",").mapNotNull { it.trim().toIntOrNull() }
    }
    // The same track string goes to onClaim and is used to match entries in claimedPassLevels, so
    // the two stay aligned.
    val track   = if (isPrem) "premium" else "free"

    // The card's clip, gradient and border share one 20 dp rounded shape, in the same order as the
    // header card.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF2A1A5E), Color(0xFF1A1330))))
            .border(1.dp, GoldColor.copy(alpha=.3f), RoundedCornerShape(20.dp))
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("🎟️ ${cfg.seasonName}", style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
                Text("Level $level • $xp XP", style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary))
            }
            Surface(shape = RoundedCornerShape(20.dp), color = if (isPrem) GoldColor.copy(alpha=.2f) else BgElevated) {
                Text(if (isPrem) "PREMIUM" else "FREE",
                    Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = if (isPrem) GoldColor else TextSecondary,
                        fontSize = 9.sp, fontWeight = FontWeight.Black, letterSpacing = 1.sp))
            }
        }
        Spacer(Modifier.height(10.dp))
        // This overload takes the progress as a plain Float, unlike the lambda form used by the
        // progress bars further down the file.
        LinearProgressIndicator(progress = prog, modifier = Modifier.fillMaxWidth().height(7.dp).clip(RoundedCornerShape(4.dp)), color = GoldColor, trackColor = BgDeep)
        Spacer(Modifier.height(12.dp))
        // Each entry in levels becomes one tile in a horizontally scrolling row.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            itemsIndexed(levels) { i, reward ->
                // The tile's level is its 1-based place in the list; the value is its reward.
                val lv = i + 1
                // Example: at level 3 with rewards [10, 20, 30, 40], tiles L1 to L3 are unlocked
                // and L4 shows a lock.
                val unlocked = level >= lv
                // A tile counts as claimed when any stored entry begins with "<level>:<track>",
                // such as "2:free". A claim on the other track therefore does not mark this tile
                // as claimed.
                val alreadyClaimed = claimed.any { it.startsWith("$lv:$track") }
                // A tap is accepted only on an unlocked, unclaimed tile while no pass claim is
                // loading, which stops repeat taps during a request.
                Box(
                    Modifier.size(54.dp, 64.dp).clip(RoundedCornerShape(10.dp))
                        .background(when { alreadyClaimed -> GoldColor.copy(alpha=.18f); unlocked -> GoldColor.copy(alpha=.12f); else -> BgDeep.copy(0.6f) })
                        .border(1.dp, when { alreadyClaimed -> GoldColor.copy(alpha=.4f); unlocked -> GoldColor.copy(alpha=.25f); else -> White10 }, RoundedCornerShape(10.dp))
                        .clickable(enabled = unlocked && !alreadyClaimed && !loading, onClick = { onClaim(lv, track) }),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("L$lv", style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, color = TextMuted))
                        Text(reward.toString(), style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Black, color = if (unlocked) GoldColor else TextMuted, fontSize = 13.sp))
                        // The status line uses the same precedence as the tile colours: claimed
                        // first, then unlocked, otherwise locked.
                        Text(when { alreadyClaimed -> "✓"; unlocked -> "GET"; else -> "🔒" }, style = MaterialTheme.typography.labelSmall.copy(fontSize=9.sp, color= if (unlocked) GoldColor else TextMuted))
                    }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            if (isPrem) "Tap an unlocked level to claim. Premium rewards active 👑"
            else "Tap an unlocked level to claim. Ask admin for Premium to earn more.",
            style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)
        )
    }
}

/**
 * A new formatter is built on every call, with its zone fixed to Asia/Kolkata. The day therefore
 * rolls over at Indian midnight, whatever the device's own time zone is.
 */
private fun todayIstStr(): String = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale("en","IN")).apply {
    timeZone = java.util.TimeZone.getTimeZone("Asia/Kolkata")
}.format(java.util.Date())

// ---------- Daily play streak ----------
@Composable
fun DailyCheckinCard(
    ladderCsv: String,
    streak: Int,
    doneToday: Boolean,
    loading: Boolean,
    onClaim: () -> Unit
) {
    // Reward ladder parsed from a comma-separated list, with a fallback when nothing parses
    val ladder = remember(ladderCsv) {
        // Entries that are not integers are skipped. If nothing parses, for example from an empty
        // CSV, a fixed seven-step ladder is used instead.
        ladderCsv.split(",").mapNotNull { it.trim().toIntOrNull() }
            .ifEmpty { listOf(2, 3, 5, 8, 12, 20, 50) }
    }
    // nextDay is the day the button would claim. With streak 3, it is 4 before today's check-in
    // and stays 3 after it.
    val nextDay = if (doneToday) streak else streak + 1
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
            .background(Brush.linearGradient(listOf(Color(0xFF13233B), Color(0xFF0E2A22))))
            .border(1.dp, NeonGreen.copy(alpha = 0.3f), RoundedCornerShape(20.dp)).padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🎮 Daily Play Streak", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
            Text("🔥 $streak-day streak", style = MaterialTheme.typography.labelMedium.copy(color = NeonOrange, fontWeight = FontWeight.Bold))
        }
        Spacer(Modifier.height(10.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            itemsIndexed(ladder) { i, amt ->
                val day = i + 1
                // Every day up to the streak shows a check. With streak 3, Days 1 to 3 are checked
                // and the rest are open.
                val claimed = day <= streak
                // Only one tile is highlighted: the next day to claim, and only before today's
                // claim. If the streak goes past the end of the ladder, no tile matches.
                val current = !doneToday && day == nextDay
                Column(
                    Modifier.width(90.dp).clip(RoundedCornerShape(12.dp))
                        .background(if (current) NeonOrange.copy(alpha = 0.25f) else MaterialTheme.colorScheme.surface.copy(alpha = 0.5f))
                        .then(if (current) Modifier.border(1.dp, NeonOrange, RoundedCornerShape(12.dp)) else Modifier)
                        .padding(horizontal = 8.dp, vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Day $day", style = MaterialTheme.typography.labelSmall)
                    Text("+$amt", fontWeight = FontWeight.Bold)
                    Icon(if (claimed) Icons.Default.CheckCircle else Icons.Default.LockOpen, null, tint = if (claimed) NeonGreen else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f), modifier = Modifier.size(16.dp))
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // After the modifier, the button gets !doneToday and loading as positional arguments, so
        // their order must match GradientButton's parameter list.
        GradientButton(
            if (doneToday) "✅ Claimed — play again tomorrow" else "Claim Day $nextDay reward",
            onClaim, Modifier.fillMaxWidth(), !doneToday, loading,
            Brush.horizontalGradient(listOf(NeonGreen, NeonCyan))
        )
        Text("Play at least 1 match each day to claim. Miss a day and the streak resets to Day 1.", modifier = Modifier.padding(top = 6.dp), style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
    }
}

// Task card with per-type actions, a countdown for social tasks and the proof status for CPA tasks.
@Composable
private fun TaskCard(
    task: Task,
    userProgress: UserTaskProgress?,
    matchesDone: Int,
    proofStatus: String?,
    onClaim: () -> Unit,
    onWatch: () -> Unit,
    onUploadProof: () -> Unit
) {
    // A task counts as done when its progress is claimed or completed. A missing progress entry
    // means it is not done.
    val isDone = userProgress?.claimed == true || userProgress?.isCompleted == true
    // Type strings are matched exactly. An unknown type gets the secondary text colour here, a
    // star icon below, and a plain Claim button.
    val typeColor = when (task.type) {
        "engagement" -> NeonViolet
        "social"     -> NeonCyan
        "cpa"        -> GoldColor
        "watch"      -> NeonOrange
        else         -> TextSecondary
    }

    val uriHandler = LocalUriHandler.current
    // Social task: countdown timer after opening link
    var countdown by remember(task.taskId) { mutableStateOf(-1) }

    // Each change to countdown restarts this effect. It waits one second and decrements, which
    // changes the key again, so a count of 5 goes 4, 3, 2, 1, 0 and then stops. A value of -1
    // means the timer has not started.
    LaunchedEffect(countdown) {
        if (countdown > 0) {
            delay(1000L)
            countdown--
        }
    }
    // The count is kept with remember inside a lazy item, so if the card leaves composition, for
    // example by scrolling away, it starts again from -1.
    val socialReady = countdown == 0

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape    = RoundedCornerShape(16.dp),
        color    = BgCard,
        border   = BorderStroke(1.dp, if (isDone) NeonGreen.copy(0.4f) else BorderColor)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The icon tile uses the type colour at low alpha as its fill, which matches the
                // type colour choice above.
                Surface(modifier = Modifier.size(52.dp), shape = RoundedCornerShape(12.dp), color = typeColor.copy(0.12f)) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(when (task.type) {
                            "engagement" -> Icons.Default.SportsEsports
                            "social"     -> Icons.Default.Share
                            "cpa"        -> Icons.Default.PhoneAndroid
                            "watch"      -> Icons.Default.PlayCircle
                            else         -> Icons.Default.Star
                        }, null, modifier = Modifier.size(28.dp))
                    }
                }
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(task.title, style = MaterialTheme.typography.titleSmall)
                    Text(task.description, maxLines = 2, style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The coin and money labels appear only when their amount is above zero,
                        // so a task with both at zero shows no reward line.
                        if (task.reward > 0)		Text("🪙 ${task.reward}",
                            style = MaterialTheme.typography.labelMedium.copy(color = GoldColor),
                        )
                        if (task.rewardMoney > 0)	Text("💰 ${task.rewardMoney.toRupeesShort()}",
                            style = MaterialTheme.typography.labelMedium.copy(color = NeonGreen),
                        )
                    }
                }
                if (isDone) Surface(shape = RoundedCornerShape(8.dp), color = NeonGreen.copy(0.12f)) {
                    Text("✅ Completed", modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.labelSmall.copy(color = NeonGreen, fontWeight = FontWeight.SemiBold))
                }
            }

            // A done task shows only the Completed badge and none of the type-specific actions
            // below.
            if (!isDone) {
                Spacer(Modifier.height(12.dp))
                when (task.type) {

                    // ── Engagement task ───────────────────────
                    "engagement" -> {
                        // The target is at least 1, so a zero or negative target still needs one
                        // match. The shown count is capped, so 7 matches against a target of 5
                        // reads "5 / 5".
                        val target = task.targetValue.coerceAtLeast(1)
                        val done   = matchesDone.coerceAtMost(target)
                        Text("Progress: $done / $target",
                            style = MaterialTheme.typography.labelMedium.copy(color = NeonViolet),
                        )
                        Spacer(Modifier.height(6.dp))
                        // The claim check uses the uncapped count. This count is the user's total
                        // matches, not matches counted for this task alone.
                        if (matchesDone >= target) {
                            GradientButton("Claim 🎉", onClick = onClaim, modifier =Modifier.fillMaxWidth())
                        } else {
                            Surface(modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(10.dp), color = BgElevated,
                            ) {
                                Box(modifier = Modifier.padding(vertical = 12.dp),contentAlignment = Alignment.Center,) {
                                    Text("🔒 Complete matches to claim",
                                        style = MaterialTheme.typography.labelMedium.copy(color = TextMuted),
                                    )
                                }
                            }
                        }
                    }

                    // ── Social task: mark open aur timer ─────
                    "social" -> {
                        // The order of the branches matters: a running timer first, then a
                        // finished one at 0, and otherwise the -1 start state. The start button
                        // clamps delaySeconds to 5 through 120 (3 becomes 5, 300 becomes 120), so
                        // it can never jump straight to the claim state.
                        when {
                            countdown > 0 -> {
                                Surface(
                                    modifier = Modifier.fillMaxWidth(),
                                    shape     = RoundedCornerShape(10.dp),
                                    color     = BgElevated,
                                ) {
                                    Box(
                                        modifier         = Modifier.padding(14.dp),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Row(verticalAlignment = Alignment.CenterVertically,horizontalArrangement = Arrangement.spacedBy(10.dp),) {
                                            // The ring fraction is computed from a fixed 30-second
                                            // scale.
                                            CircularProgressIndicator(
                                                progress    = { 1f - countdown / 30f },
                                                modifier    = Modifier.size(20.dp),
                                                strokeWidth = 2.dp, color = NeonCyan
                                            )
                                            Text(
                                                "⏱️ PDF download ho raha hai... ${countdown}s",
                                                style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary),
                                            )
                                        }
                                    }
                                }
                            }
                            // A blank link skips opening a page, but the timer still starts.
                            // runCatching keeps a link that fails to open from crashing the card.
                            socialReady -> {
                                // Timer complete → Claim button
                                GradientButton("Claim 🎉", onClick = onClaim, modifier  = Modifier.fillMaxWidth())
                            }
                            else -> {
                                // Pehli baar → Open button
                                GradientButton(
                                    text     = "Open & Verify",
                                    onClick  = {
                                        if (task.appLink.isNotBlank())
                                            runCatching { uriHandler.openUri(task.appLink) }
                                        countdown = task.delaySeconds.coerceIn(5, 120)
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                )
                            }
                        }
                    }

                    // ── CPA task: install + screenshot proof upload ──
                    "cpa" -> {
                        // The CPA flow is to open the app link, send a screenshot, and claim only
                        // after the proof is approved.
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The install button appears only when the task has a link. Proof
                            // upload is offered either way.
                            if (task.appLink.isNotBlank()) {
                                GradientButton(
                                    text     = "📲 Open & Install",
                                    onClick  = { runCatching { uriHandler.openUri(task.appLink) } },
                                    modifier = Modifier.fillMaxWidth(),
                                )
                            }
                            // If the task has a blank proofHint, the message falls back to a
                            // generic screen name.
                            Text(
                                "Install karke ${task.proofHint.ifBlank { "required screen" }} ka screenshot bhejo — admin approve karega tab reward.",
                                style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)
                            )
                            // proofStatus comes from the newest proof for this task. "pending"
                            // shows a wait notice, "rejected" offers a re-upload, and "approved"
                            // offers the claim. Null or any other status shows the first upload
                            // button.
                            when (proofStatus) {
                                "pending" -> Surface(
                                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = BgElevated,
                                ) {
                                    Box(modifier = Modifier.padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                                        Text(
                                            "⏳ Proof jaanch mein hai — approve hote hi reward aa jayega",
                                            style = MaterialTheme.typography.labelMedium.copy(color = NeonOrange),
                                        )
                                    }
                                }
                                "rejected" -> {
                                    Text(
                                        "❌ Proof rejected — dobara sahi screenshot bhejo",
                                        style = MaterialTheme.typography.labelSmall.copy(color = StatusLive),
                                    )
                                    GradientButton("📷 Re-upload Proof", onClick = onUploadProof, modifier = Modifier.fillMaxWidth())
                                }
                                "approved" -> GradientButton("Claim 🎉", onClick = onClaim, modifier = Modifier.fillMaxWidth())
                                else -> GradientButton("📷 Upload Proof Screenshot", onClick = onUploadProof, modifier = Modifier.fillMaxWidth())
                            }
                        }
                    }

                    // ── Watch task ───────────────────────────
                    "watch" -> GradientButton("▶️ Watch to Earn", onClick = onWatch, modifier  = Modifier.fillMaxWidth())

                    else -> GradientButton("Claim", onClick = onClaim, modifier  = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

// ── Empty task list ───────────────────────────────────────────────────────────
@Composable
private fun EmptyTasksPlaceholder() {
    // This is shown in place of the whole task section when the view model's list is empty.
    EmptyState("📭", "No tasks right now", "New tasks show up here — check back soon!")
}

// ══════════════════════════════════════════════════════════════════════════════
// ▶️ WATCH TO EARN
// ══════════════════════════════════════════════════════════════════════════════

@Composable
fun WatchEarnScreen(navController: NavController, taskId: String, viewModel: TaskViewModel = hiltViewModel()) {
    // This screen gets its own TaskViewModel from hiltViewModel and finds its task by id in the
    // same tasks flow. It shows "not found" whenever no task in the current list has this id.
    val taskList   by viewModel.tasks.collectAsState()
    val progress   by viewModel.taskProgress.collectAsState()
    val claimState by viewModel.claimState.collectAsState()
    val task   = taskList.firstOrNull { it.taskId == taskId }
    // On this screen, done means claimed only, while TaskCard also treats isCompleted as done.
    val isDone = progress.any { it.taskId == taskId && it.claimed }

    val uriHandler = LocalUriHandler.current
    // -1 until the video is opened. The count lives only on this screen, so leaving it early
    // drops the count and the video has to be watched again.
    var countdown by remember(taskId) { mutableStateOf(-1) }
    var message   by remember { mutableStateOf("") }

    // One tick per second, as in the social task's timer.
    LaunchedEffect(countdown) {
        if (countdown > 0) {
            delay(1000L)
            countdown--
        }
    }
    // Claim results set this screen's own message and are then reset, as on TaskScreen.
    LaunchedEffect(claimState) {
        when (claimState) {
            is UiState.Success -> { message = "✅ Reward claimed!"; viewModel.resetClaimState() }
            is UiState.Error   -> { message = "❌ ${(claimState as UiState.Error).message}"; viewModel.resetClaimState() }
            else               -> {}
        }
    }

    Scaffold(
        topBar         = { DalsatraTopBar("▶️ Watch & Earn", onBack = { navController.popBackStack() }) },
        containerColor = LocalAppTheme.current.background
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // When the task is missing, only the empty state is drawn, with no buttons.
            if (task == null) {
                EmptyState("🎬", "Video not found", "This task is no longer available.")
            } else {
                Text(task.title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                Text(task.description, style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
                if (task.reward > 0) Text("🪙 ${task.reward} coins", style = MaterialTheme.typography.labelLarge.copy(color = GoldColor))

                // A claimed task shows Completed whatever the timer says. Otherwise the start
                // button opens a YouTube watch URL built from videoId, inside runCatching, and
                // starts the timer at watchSeconds, with a minimum of 1.
                when {
                    isDone -> Text("✅ Completed", style = MaterialTheme.typography.labelLarge.copy(color = NeonGreen))
                    countdown > 0 -> {
                        // Example: with watchSeconds 30 and 12 s left, the fraction is 1 - 12/30 =
                        // 0.6. coerceAtLeast(1) keeps a zero watchSeconds from dividing by zero.
                        LinearProgressIndicator(
                            progress   = { 1f - countdown / task.watchSeconds.coerceAtLeast(1).toFloat() },
                            modifier   = Modifier.fillMaxWidth().height(7.dp).clip(RoundedCornerShape(4.dp)),
                            color      = NeonOrange,
                            trackColor = BgDeep
                        )
                        Text("⏱️ Keep watching… ${countdown}s",
                            style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary))
                    }
                    // The claim button shows loading while claimState is Loading. A failed claim
                    // leaves the count at 0, so the button stays available for another try.
                    countdown == 0 -> GradientButton("Claim 🎉", onClick = { viewModel.claimTask(task) },
                        modifier = Modifier.fillMaxWidth(), isLoading = claimState is UiState.Loading)
                    else -> GradientButton(
                        text     = "▶️ Watch ${task.watchSeconds}s to Earn",
                        onClick  = {
                            runCatching { uriHandler.openUri("https://www.youtube.com/watch?v=${task.videoId}") }
                            countdown = task.watchSeconds.coerceAtLeast(1)
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Here success is detected by the ✅ prefix, while TaskScreen detects failure by ❌.
                // Any message without ✅ is drawn red.
                if (message.isNotBlank()) {
                    Text(message, fontWeight = FontWeight.Bold, fontSize = 13.sp,
                        color = if (message.startsWith("✅")) NeonGreen else Color(0xFFFF5252))
                }
            }
        }
    }
}
