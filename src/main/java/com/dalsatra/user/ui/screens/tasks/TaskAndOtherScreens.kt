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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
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
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.GradVioletStart
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.TaskViewModel

@Composable
fun TaskScreen(navController: NavController, viewModel: TaskViewModel = hiltViewModel()) {
    // Each collectAsState recomposes the screen whenever its flow emits. The LaunchedEffects below
    // react to the four result states.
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
        // passState is a delegated property, so Kotlin cannot smart-cast it and each branch casts
        // explicitly.
        when (passState) {
            is UiState.Success -> {
                // Here data is the coin amount, a Long according to SeasonPassCard's parameter
                // type.
                snackMsg = "🎁 Season Pass reward! +${(passState as UiState.Success).data} coins 🪙"
                // Resetting changes the key, so this effect runs again and hits the else branch. A
                // later result of the same kind can then fire again, while snackMsg keeps the text
                // until something overwrites it.
                viewModel.resetPass()
            }
            is UiState.Error -> {
                snackMsg = "❌ ${(passState as UiState.Error).message}"
                viewModel.resetPass()
            }
            else -> {}
        }
    }

    // ─── Daily check-in state ─────────────────────────────────────
    LaunchedEffect(checkinState) {
        // Check-in results arrive through the same reset cycle as the season pass, and both write
        // to the single shared snackMsg.
        when (checkinState) {
            is UiState.Success -> {
                // The success data destructures into the streak day and the coin reward, in that
                // order.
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

        // This context provides both the contentResolver for the picked image and the cacheDir
        // where the proof copy is stored.
        val context = androidx.compose.ui.platform.LocalContext.current

        // Task waiting for a proof image + image picker
        var proofTask by remember { mutableStateOf<Task?>(null) }

        // The launcher is registered on every composition, outside any condition, so the result
        // callback survives recomposition.
        val proofPicker = rememberLauncherForActivityResult(
            ActivityResultContracts.GetContent()
        ) { uri: Uri? ->
            val task = proofTask
            // A null uri means the picker was cancelled, and a null proofTask means no task is
            // waiting, so nothing is copied or submitted in either case.
            if (uri != null && task != null) {
                // This first open only checks that the provider can serve the uri. The stream is
                // closed at once and a second stream is opened below for the copy.
                val inputStream = context.contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    inputStream.close()
                    // The millisecond timestamp gives each pick its own file in cacheDir, so a
                    // later pick does not overwrite an earlier proof unless both land in the same
                    // millisecond.
                    val file = java.io.File(context.cacheDir, "proof_${System.currentTimeMillis()}.jpg")
                    // use closes both streams even when copyTo throws. If this second open returns
                    // null, nothing is written to the file.
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        file.outputStream().use { output -> input.copyTo(output) }
                    }
                    viewModel.submitProof(task, file)
                }
            }
        }

    // Claim / proof feedback
    LaunchedEffect(claimState) {
        when (claimState) {
            is UiState.Success -> { snackMsg = "🎉 Reward claimed!"; viewModel.resetClaimState() }
            is UiState.Error   -> { snackMsg = "❌ ${(claimState as UiState.Error).message}"; viewModel.resetClaimState() }
            else               -> {}
        }
    }
    LaunchedEffect(proofState) {
        when (proofState) {
            is UiState.Success -> { snackMsg = "✅ Proof bhej diya — admin approve karega"; viewModel.resetProofState() }
            is UiState.Error   -> { snackMsg = "❌ ${(proofState as UiState.Error).message}"; viewModel.resetProofState() }
            else               -> {}
        }
    }

    val appTheme  = LocalAppTheme.current
    val isNaruto  = appTheme.isNaruto
    // Every card shape and colour here switches on isNaruto, so a theme change restyles the whole
    // screen on the next recomposition.
    val cardShape = if (isNaruto) CutCornerShape(16.dp) else RoundedCornerShape(20.dp)
    val cardBg    = if (isNaruto) Brush.linearGradient(listOf(Color(0xFF381504), appTheme.card))
    else Brush.linearGradient(listOf(Color(0xFF1E1B4B), GradVioletStart))
    val cardBrd   = if (isNaruto) appTheme.border else NeonViolet.copy(0.3f)

    // The Scaffold padding is applied to the list so the rows are not drawn under the top and
    // bottom bars.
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
                                // Before the user loads, or when it is null, the balance shows 0.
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
                // receives the same passState that drives the snack message.
                item { SeasonPassCard(viewModel, user, cfg, passState) }
            }
            
            // ── Daily check-in ────────────────────────────────────────
            if (cfg.dailyStreakEnabled) {
                // The check-in card shows only when dailyStreakEnabled is set.
                item { DailyStreakCard(viewModel, cfg, user, checkinState) }
            }

            // ── Snack feedback ────────────────────────────────────────
            if (snackMsg.isNotBlank()) {
                item {
                    Box(
                        Modifier.fillMaxWidth()
                            .clip(if (isNaruto) RoundedCornerShape(8.dp) else RoundedCornerShape(10.dp))
                            .background(
                                if (snackMsg.startsWith("✅")) Color(0x2200E676)
                                else Color(0x22FF5252)
                            )
                            .border(1.dp,
                                if (snackMsg.startsWith("✅")) NeonGreen.copy(0.4f)
                                else Color.Red.copy(0.4f),
                                if (isNaruto) RoundedCornerShape(8.dp) else RoundedCornerShape(10.dp)
                            )
                            .padding(14.dp)
                    ) {
                        Text(snackMsg,
                            color      = if (snackMsg.startsWith("✅")) NeonGreen else Color(0xFFFF5252),
                            fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    }
                }
            }

            // An empty list shows only the placeholder, with no section header.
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

                taskList.forEach { task ->
                    item(key = task.taskId) {
                        TaskRow(task, viewModel, navController,
                            proofPicker, progress, user, myProofs, proofTask)
                    }
                }
            }
        }
    }
}


// ══════════════════════════════════════════════════════════════════════════════
// ✅ SEASON PASS CARD
// ══════════════════════════════════════════════════════════════════════════════

@Composable
private fun SeasonPassCard(
    viewModel: TaskViewModel,
    user:      User?,
    cfg:       AppConfigData,
    passState: UiState<Long>
) {
    val appTheme      = LocalAppTheme.current
    val isNaruto      = appTheme.isNaruto
    // viewModel.myUid is read during composition and passed to enrollSeasonPass when the button
    // is tapped.
    val localUserId   = viewModel.myUid
    var isEnrolling   by remember { mutableStateOf(false) }

    Box(
        Modifier.fillMaxWidth()
            .clip(if (isNaruto) CutCornerShape(14.dp) else RoundedCornerShape(16.dp))
            .background(
                if (isNaruto) Brush.linearGradient(listOf(Color(0xFF1A0A00), appTheme.card))
                else Brush.linearGradient(listOf(Color(0xFF0A0D1A), Color(0xFF0D1020)))
            )
            .border(1.dp,
                if (isNaruto) ChakraOrange.copy(0.3f) else Color(0xFF00E5FF).copy(0.3f),
                if (isNaruto) CutCornerShape(14.dp) else RoundedCornerShape(16.dp)
            )
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Pass icon
            Box(
                Modifier.size(40.dp).clip(if (isNaruto) RoundedCornerShape(8.dp) else CircleShape)
                    .background(if (isNaruto) Color(0x22FF9800) else Color(0x2200E5FF)),
                contentAlignment = Alignment.Center
            ) { Text(if (isNaruto) "🄽" else "🎫", fontSize = 18.sp) }

            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(if (isNaruto) "Ninja Season Pass" else "Season Pass",
                    fontWeight = FontWeight.Black, color = Color.White, fontSize = 14.sp)
                Text(
                    if (isNaruto) "Level up through ranks & unlock ultimate rewards! ⚡"
                    else "Progress through levels & claim exclusive rewards 🎁",
                    color = TextSecondary, fontSize = 11.sp, lineHeight = 15.sp
                )
            }

            Button(
                onClick  = {
                    isEnrolling = true
                    viewModel.enrollSeasonPass(localUserId)
                },
                enabled  = !isEnrolling && passState !is UiState.Loading,
                shape    = if (isNaruto) RoundedCornerShape(8.dp) else RoundedCornerShape(10.dp),
                colors   = ButtonDefaults.buttonColors(
                    containerColor = if (isNaruto) ChakraOrange else Color(0xFF00E5FF),
                    contentColor   = Color.Black),
                modifier = Modifier.height(36.dp),
                contentPadding = PaddingValues(horizontal = 12.dp)
            ) {
                // While Loading, the spinner takes the label's place, so the button keeps its 36dp
                // height.
                if (passState is UiState.Loading) {
                    CircularProgressIndicator(Modifier.size(14.dp), color = Color.Black, strokeWidth = 2.dp)
                } else {
                    Text("Enroll", fontSize = 12.sp, fontWeight = FontWeight.Black)
                }
            }
        }
    }
}
