package com.dalsatra.user.ui.screens.tasks

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalsatra.user.data.model.Task
import com.dalsatra.user.data.model.UserTaskProgress
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.toRupeesShort
import kotlinx.coroutines.delay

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
    // Progress that is null counts as not done. Either a claim or a completion is enough to hide
    // every action button below.
    val isDone = userProgress?.claimed == true || userProgress?.isCompleted == true
    val typeColor = when (task.type) {
        "engagement" -> NeonViolet
        "social"     -> NeonCyan
        "cpa"        -> GoldColor
        "watch"      -> NeonOrange
        else         -> TextSecondary
    }

    // The handler is read here during composition because a CompositionLocal cannot be read inside
    // the onClick lambdas that use it.
    val uriHandler = LocalUriHandler.current
    // Social task: countdown timer after opening link
    var countdown by remember(task.taskId) { mutableStateOf(-1) }

    // Each decrement changes the key, which cancels this effect and starts a new one. That gives
    // one tick per second until 0. Example: 5 becomes 0 after about 5 seconds, and then nothing
    // more is scheduled.
    LaunchedEffect(countdown) {
        if (countdown > 0) {
            delay(1000L)
            countdown--
        }
    }
    // True only after a countdown has run all the way down. The start value of -1 never matches.
    val socialReady = countdown == 0

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape    = RoundedCornerShape(16.dp),
        color    = BgCard,
        border   = BorderStroke(1.dp, if (isDone) NeonGreen.copy(0.4f) else BorderColor)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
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

            // Finished tasks show only the header and the badge, with no per-type controls.
            if (!isDone) {
                Spacer(Modifier.height(12.dp))
                // Unlisted types fall back to a plain Claim with no precondition.
                when (task.type) {

                    // ── Engagement task ───────────────────────
                    "engagement" -> {
                        // A target of 0 or a negative target becomes 1. Otherwise a task could be
                        // claimed with zero matches and would show "0 / 0".
                        val target = task.targetValue.coerceAtLeast(1)
                        // Only the display is clamped, so 7 matches against a target of 5 reads "5
                        // / 5". The claim check below uses the raw count.
                        val done   = matchesDone.coerceAtMost(target)
                        Text("Progress: $done / $target",
                            style = MaterialTheme.typography.labelMedium.copy(color = NeonViolet),
                        )
                        Spacer(Modifier.height(6.dp))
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
                        // Branch order matters. A running countdown wins first, then 0 gives
                        // Claim, and -1 falls through to the Open button. The Open button starts
                        // the timer even when appLink is blank or the open fails, because
                        // runCatching swallows the failure. delaySeconds is clamped to 5..120, so
                        // 0 becomes 5 and 300 becomes 120.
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
                                            // The ring fills as the seconds fall. Example: 15s
                                            // left gives 1 - 15/30 = 0.5.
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
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The install button appears only when a link exists. The proof flow
                            // below is always shown.
                            if (task.appLink.isNotBlank()) {
                                GradientButton(
                                    text     = "📲 Open & Install",
                                    onClick  = { runCatching { uriHandler.openUri(task.appLink) } },
                                    modifier = Modifier.fillMaxWidth(),
                                )
                            }
                            // A blank hint is replaced by generic wording in the sentence below.
                            val cpaHint = task.proofHint
                            Text(
                                "Install karke ${cpaHint.ifBlank { "required screen" }} ka screenshot bhejo — admin approve karega tab reward.",
                                style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)
                            )
                            // Claim is offered only once the proof is "approved". A null or
                            // unrecognised status means nothing has been sent, so the first-upload
                            // button shows. "pending" shows no button at all.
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
