/*
 * Renders the creator-program screen. It reads the user, app config, creator rewards and creator
 * request state from ProfileViewModel as Compose state, and picks which cards to show from the
 * user's creatorStatus string and isApprovedCreator. The application form's fields live in local
 * state and go to applyAsCreator on submit. Claiming a pending reward calls claimCreatorReward and
 * opens a celebration dialog at once. Dismissing that dialog clears it and calls
 * resetCreatorState, so the claim flow runs tap, then claim, then dialog, then reset.
 */
package com.dalsatra.user.ui.screens.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.CreatorReward
import com.dalsatra.user.data.model.User
import com.dalsatra.user.ui.components.CreatorBadge
import com.dalsatra.user.ui.components.GlassCard
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.GradVioletEnd
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.toRupees
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.ProfileViewModel

@Composable
fun CreatorScreen(
    navController: NavController,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // Each collectAsState subscribes to a view-model flow, and every new emission recomposes the
    // screen. So approving, rejecting or claiming on the view-model side updates these cards
    // without any manual refresh.
    val userState = viewModel.user.collectAsState()
    val user by userState
    val appConfig by viewModel.appConfig.collectAsState()
    val rewards by viewModel.creatorRewards.collectAsState()
    val creatorState by viewModel.creatorState.collectAsState()

    // The three form fields are held with remember. They survive recomposition but are rebuilt
    // empty if this composable leaves the composition, and the effect below then refills only the
    // link.
    var channelName by remember { mutableStateOf("") }
    var ytLink by remember { mutableStateOf("") }
    var subs by remember { mutableStateOf("") }
    // Holds the reward whose claim dialog is on screen; null means no dialog. It is set by a Claim
    // tap and cleared by the dialog's dismiss callback.
    var claimedReward by remember { mutableStateOf<CreatorReward?>(null) }

    // The effect is keyed on user, so it reruns on every new user emission. It copies the stored
    // channel link only while the field is blank, so text the person has typed is never
    // overwritten. For example, typing "abc" and then receiving a fresh user keeps "abc".
    LaunchedEffect(user) { user?.ytChannelLink?.let { if (ytLink.isBlank()) ytLink = it } }

    Scaffold(
        containerColor = BgDark,
        topBar = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Brush.horizontalGradient(listOf(Color(0xFF6D28D9), BgDeep)))
                    .statusBarsPadding()
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back simply pops the navigation stack; nothing on this screen is saved or
                // cancelled on leaving.
                IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, null, tint = TextPrimary) }
                Text("⭐ Creator Program", style = MaterialTheme.typography.titleMedium.copy(color = TextPrimary, fontWeight = FontWeight.Bold))
            }
        }
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // A missing user falls back to "none", so while the user is still null the screen
            // shows the apply form rather than a status card.
            val status = user?.creatorStatus ?: "none"
            // Comparing with true turns a null user into false, so every creator-only section
            // stays hidden until a user object arrives and reports approval.
            val isCreator = user?.isApprovedCreator == true
            // Context and clipboard are read here during composition because the onClick lambdas
            // below are not composable and cannot read CompositionLocals themselves.
            val context = LocalContext.current
            val clipboard = LocalClipboardManager.current

            // ── Hero card ─────────────────────────────────────────────────────────
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(22.dp))
                    .background(
                        if (isCreator) Brush.verticalGradient(
                            listOf(Color(0xFF581C87), Color(0xFF2E1065), Color(0xFF0F0B1E))
                        ) else Brush.verticalGradient(
                            listOf(Color(0xFF3B0764), GradVioletEnd)
                        )
                    )
                    .border(1.dp, if (isCreator) Color(0xFFC084FC).copy(0.6f) else NeonViolet.copy(0.3f), RoundedCornerShape(22.dp))
                    .padding(22.dp)
            ) {
                // The hero card's title and subtitle come from the same branch order. Approval is
                // tested first, then the known status strings, and any other status, including
                // "none", falls through to the invitation text.
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    CreatorBadge(size = 46.dp)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = when {
                            isCreator -> "Official Dalsatra Creator Studio"
                            status == "pending" -> "Application Under Review ⏳"
                            status == "rejected" -> "Application Not Approved"
                            status == "revoked" -> "Creator Badge Removed"
                            else -> "Become a Dalsatra Creator ⭐"
                        },
                        style = MaterialTheme.typography.titleLarge.copy(color = TextPrimary, fontWeight = FontWeight.Black),
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = when {
                            // A blank name is replaced by "Creator" before it goes into the
                            // welcome sentence.
                            isCreator -> "Welcome, ${user?.name?.ifBlank { "Creator" }}! Your verified creator perks and discounts are active across all matches."
                            status == "pending" -> "Our team is reviewing your YouTube channel. Results will arrive here shortly!"
                            status == "rejected" -> "Your channel did not meet current eligibility requirements. Contact support for help."
                            status == "revoked" -> "Your creator badge was revoked due to inactivity or policy violation."
                            else -> "Get a verified purple badge, exclusive entry discounts & monthly cash rewards from admin."
                        },
                        style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary),
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center
                    )
                }
            }

            // ── Creator Active – Stats & Channel ─────────────────────────────────
            if (isCreator) {
                // Stat tiles
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Three equal-width tiles share the row through weight(1f). Only the first two
                    // read user data; the badge tile is fixed text.
                    Surface(Modifier.weight(1f), shape = RoundedCornerShape(16.dp), color = BgCard,
                        border = BorderStroke(1.dp, NeonGreen.copy(0.4f))) {
                        Column(Modifier.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("✅", fontSize = 18.sp)
                            // The raw status string is shown with only its first letter
                            // upper-cased, so "pending" would read "Pending"; a null user shows
                            // "None".
                            Text((user?.creatorStatus ?: "none").replaceFirstChar { it.uppercase() }, fontWeight = FontWeight.Black,
                                style = MaterialTheme.typography.labelSmall.copy(color = GoldColor))
                            Text("Status", style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                        }
                    }
                    Surface(Modifier.weight(1f), shape = RoundedCornerShape(16.dp), color = BgCard,
                        border = BorderStroke(1.dp, GoldColor.copy(0.4f))) {
                        Column(Modifier.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("📺", fontSize = 18.sp)
                            // Shows a dash when the link is null or blank, otherwise just
                            // "Linked"; the link itself appears in the card below.
                            Text(if (user?.ytChannelLink.isNullOrBlank()) "—" else "Linked", fontWeight = FontWeight.Black,
                                style = MaterialTheme.typography.labelSmall.copy(color = GoldColor))
                            Text("YouTube", style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                        }
                    }
                    Surface(Modifier.weight(1f), shape = RoundedCornerShape(16.dp), color = BgCard,
                        border = BorderStroke(1.dp, Color(0xFFC084FC).copy(0.4f))) {
                        Column(Modifier.padding(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("🏷️", fontSize = 18.sp)
                            Text("Verified", fontWeight = FontWeight.Black,
                                style = MaterialTheme.typography.labelSmall.copy(color = GoldColor))
                            Text("Badge", style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                        }
                    }
                }

                // Channel link card with copy action
                GlassCard(Modifier.fillMaxWidth()) {
                    // orEmpty turns a null link into "", so one blank check drives both the
                    // placeholder text and whether the copy button exists.
                    val link = user?.ytChannelLink.orEmpty()
                    Text("🔗 Your Channel", fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge.copy(color = NeonGreen))
                    Spacer(Modifier.height(8.dp))
                    Text(link.ifBlank { "No channel linked" }, style = MaterialTheme.typography.bodySmall.copy(color = TextPrimary))
                    if (link.isNotBlank()) {
                        // Copies the exact stored link to the system clipboard and confirms with a
                        // short toast. It only exists when the link is non-blank, so an empty
                        // string is never copied.
                        TextButton(onClick = {
                            clipboard.setText(AnnotatedString(link))
                            Toast.makeText(context, "Link copied", Toast.LENGTH_SHORT).show()
                        }) {
                            Text("Copy link", color = NeonGreen)
                        }
                    }
                }

                GlassCard(Modifier.fillMaxWidth()) { CreatorToolkitContent(userState, clipboard, context) }

                // Re-verification reminder
                user?.creatorVerifyDueAt?.let { due ->
                    val daysLeft = ((due.seconds - System.currentTimeMillis()/1000) / 86400).coerceAtLeast(0)
                    // This reminder appears only when creatorVerifyDueAt is non-null. daysLeft is
                    // the due time's seconds minus the current epoch seconds, integer-divided by
                    // 86400 and floored at 0. For example, a due time 302400 seconds away gives 3,
                    // shown as "~3 days". Anything already past due shows 0.
                    Surface(Modifier.border(1.dp, NeonOrange.copy(0.35f), RoundedCornerShape(14.dp)).fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp), color = NeonOrange.copy(0.08f)) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("🔄", fontSize = 20.sp)
                            Spacer(Modifier.width(8.dp))
                            Column {
                                Text("Re-verification due in ~$daysLeft days",
                                    style = MaterialTheme.typography.labelMedium.copy(color = NeonOrange, fontWeight = FontWeight.Bold))
                                Text("Keep your channel active to retain creator benefits.",
                                    style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                            }
                        }
                    }
                }
            }

            // ── Pending Rewards ───────────────────────────────────────────────────
            val pendingRewards = rewards.filter { it.status == "pending" }
            // Only rewards whose status is exactly "pending" are listed, and this runs for every
            // user, not only approved creators. If nothing is pending, the whole card is skipped.
            if (pendingRewards.isNotEmpty()) {
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("🎁 Pending Rewards", fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge.copy(color = NeonGreen))
                    Spacer(Modifier.height(8.dp))
                    pendingRewards.forEach { reward ->
                        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                // Each row shows the reason, the mode with a capitalised first
                                // letter plus " mode", and the raw amount after a rupee sign. The
                                // raw amount is not run through toRupees like the dialog's figure
                                // is.
                                Text(reward.note, style = MaterialTheme.typography.labelMedium.copy(color = TextPrimary))
                                Text(reward.mode.replaceFirstChar { it.uppercase() } + " mode",
                                    style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                            }
                            Text("₹${reward.amount}", fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelMedium.copy(color = GoldColor))
                            Spacer(Modifier.width(8.dp))
                            // The claim request is sent first, then the dialog opens right away
                            // from the tapped reward object itself. It does not wait on
                            // creatorState. Once the view model drops the reward from the pending
                            // list, the row disappears on the next emission.
                            Button(
                                onClick = { viewModel.claimCreatorReward(reward); claimedReward = reward },
                                shape = RoundedCornerShape(50),
                                colors = ButtonDefaults.buttonColors(containerColor = NeonGreen, contentColor = BgDark),
                                contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
                            ) {
                                Text("Claim", style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }

            // ── Creator perks card ────────────────────────────────────────────────
            GlassCard(Modifier.fillMaxWidth()) {
                // The perks card is shown in every status. Its three money and percent figures are
                // read live from appConfig, and the last two rows are fixed labels.
                Text("🎁 Your Creator Perks", fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge.copy(color = NeonGreen))
                Spacer(Modifier.height(8.dp))
                PerkRow("💰", "Entry fee discount on all matches", "${appConfig.creatorEntryDiscountPct}% OFF")
                PerkRow("🎁", "Monthly admin cash bonus", "₹${appConfig.creatorMonthlyRewardAmount}")
                PerkRow("🤝", "Earn per join via referral", "₹${appConfig.creatorPerJoinReferralBonus}")
                PerkRow("🏷️", "Verified purple creator badge", "Active ✅")
                PerkRow("📊", "Priority support & dedicated channel", "VIP")
            }

            // ── Rejection / status messages ───────────────────────────────────────
            if (status == "pending" || status == "rejected" || status == "revoked") {
                // One shared status card covers pending, rejected and revoked. It sits alongside
                // the hero card, which shows the matching headline for the same status.
                Surface(Modifier.border(1.dp, BorderColor, RoundedCornerShape(14.dp)).fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp), color = BgCard) {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        // An hourglass marks pending; both rejected and revoked get the warning
                        // sign.
                        Text(if (status == "pending") "⏳" else "⚠️", fontSize = 24.sp)
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text(
                                when (status) {
                                    "pending" -> "Application Pending"
                                    "rejected" -> "Application Rejected"
                                    else -> "Badge Revoked"
                                },
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelMedium.copy(color = if (status == "pending") GoldColor else Color(0xFFFF6B6B))
                            )
                            if (status == "pending") {
                                Text("Admin is reviewing your YouTube channel. Expect results within 24–48 hours.",
                                    style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                            } else {
                                // For rejected and revoked users, the stored reason is shown only
                                // when it is non-null and non-blank; otherwise that line is left
                                // out.
                                user?.creatorRejectedReason?.takeIf { it.isNotBlank() }?.let {
                                    Text("Reason: $it", style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                                }
                            }
                        }
                    }
                }
            }

            // ── Apply Form (status == none) ───────────────────────────────────────
            if (status == "none") {
                // The form appears only for the exact status "none", which includes a null user.
                // Any other unlisted status string shows neither this form nor the status card.
                GlassCard(Modifier.fillMaxWidth()) {
                    Text("📝 Apply as Creator", fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge.copy(color = TextPrimary))
                    Spacer(Modifier.height(10.dp))
                    // The three thresholds are placed into the requirement list from appConfig, so
                    // changing the config changes the text without touching this screen.
                    Text(
                        "Requirements:\n• ${appConfig.creatorMinSubscribers}+ YouTube subscribers\n• ${appConfig.creatorMinVideos}+ uploaded videos\n• ${appConfig.creatorMinAccountAgeDays}+ day old channel\n• In good standing (no policy strikes)",
                        style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary)
                    )
                    Spacer(Modifier.height(14.dp))
                    Text("YouTube Channel Link *", style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                    TextField(
                        value = ytLink,
                        onValueChange = { ytLink = it },
                        placeholder = { Text("https://youtube.com/@yourchannel", color = TextMuted) },
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                        colors = TextFieldDefaults.colors(focusedContainerColor = Color(0xFF1A0A38), unfocusedContainerColor = Color(0xFF1A0A38), focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary, focusedIndicatorColor = NeonViolet, unfocusedIndicatorColor = BorderColor),
                        shape = RoundedCornerShape(12.dp), singleLine = true
                    )
                    Spacer(Modifier.height(12.dp))
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text("YouTube Subscribers (approx)", style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                            // Only digits reach subs, so subs has no sign, spaces or separators.
                            // toLongOrNull then fails only on an empty string or a value past the
                            // Long range, and both fall back to 0.
                            TextField(
                                value = subs, onValueChange = { subs = it.filter { c -> c.isDigit() } },
                                placeholder = { Text("e.g. 500", color = TextMuted) },
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                                colors = TextFieldDefaults.colors(focusedContainerColor = Color(0xFF1A0A38), unfocusedContainerColor = Color(0xFF1A0A38), focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary, focusedIndicatorColor = NeonViolet, unfocusedIndicatorColor = BorderColor),
                                shape = RoundedCornerShape(12.dp), singleLine = true,
                                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Number)
                            )
                        }
                        Column(Modifier.weight(1f)) {
                            Text("Channel Name", style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary))
                            // Channel name is free text; it must only be non-blank to submit.
                            TextField(
                                value = channelName, onValueChange = { channelName = it },
                                placeholder = { Text("Channel name", color = TextMuted) },
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)),
                                colors = TextFieldDefaults.colors(focusedContainerColor = Color(0xFF1A0A38), unfocusedContainerColor = Color(0xFF1A0A38), focusedTextColor = TextPrimary, unfocusedTextColor = TextPrimary, focusedIndicatorColor = NeonViolet, unfocusedIndicatorColor = BorderColor),
                                shape = RoundedCornerShape(12.dp), singleLine = true
                            )
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    (creatorState as? UiState.Error)?.let { state ->
                        Text(state.message, style = MaterialTheme.typography.labelMedium.copy(color =
                            StatusLive))
                        Spacer(Modifier.height(8.dp))
                    }
                    // Submission needs a non-blank name and link and a positive count. For example, "" or "0"
                    // gives 0 and keeps the button disabled, while "1500" enables it. The button shows
                    // its loading state only while creatorState is UiState.Loading.
                    val canSubmit = channelName.isNotBlank() && ytLink.isNotBlank() && (subs.toLongOrNull()
                        ?: 0L) > 0L
                    GradientButton("Submit Application", {
                        viewModel.applyAsCreator(
                            channelName = channelName.trim(), ytLink =
                                ytLink.trim(),
                            subscribers = subs.toLongOrNull() ?: 0L
                        )
                    }, Modifier.fillMaxWidth(),
                        enabled = canSubmit, isLoading = creatorState is UiState.Loading)
                }
            }
            // A spacer sized by the navigation-bar inset lets the last card scroll clear of the
            // system bar, since the scaffold's padding is applied before the scroll.
            Spacer(Modifier.navigationBarsPadding())
        }
    }

    // Reward animation dialog
    claimedReward?.let { reward ->
        CreatorRewardClaimDialog(reward) { claimedReward = null; viewModel.resetCreatorState() }
    }
}

/**
 * Draws one perk line. The label takes weight(1f), which pushes the value to the right edge and
 * lets long labels wrap without squeezing it.
 */
@Composable
private fun PerkRow(emoji: String, label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(emoji, fontSize = 18.sp)
        Spacer(Modifier.width(10.dp))
        Text(label, style = MaterialTheme.typography.bodyMedium.copy(color = TextPrimary), modifier = Modifier.weight(1f))
        Text(value, style = MaterialTheme.typography.bodyMedium.copy(color = NeonGreen, fontWeight = FontWeight.Bold))
    }
}

/**
 * Shows a modal celebrating a claimed reward, with a pulsing coin and glow. It calls onDismiss
 * both from the confirm button and from an outside tap or back press.
 */
@Composable
private fun CreatorRewardClaimDialog(reward: CreatorReward, onDismiss: () -> Unit) {
    // The infinite transition keeps running for as long as the dialog stays in the composition and
    // stops when it leaves.
    val infiniteTransition = rememberInfiniteTransition(label = "s")
    // scale moves from 0.9 to 1.1 over 700 ms and back again, because RepeatMode.Reverse plays
    // each cycle in the opposite direction.
    val scale by infiniteTransition.animateFloat(0.9f, 1.1f, infiniteRepeatable(tween(700), RepeatMode.Reverse), "sa")
    AlertDialog(onDismissRequest = onDismiss,
        confirmButton = { GradientButton("Awesome!", onDismiss, Modifier.fillMaxWidth()) },
        title = { Text("🎉 Reward Claimed!", style = MaterialTheme.typography.titleMedium.copy(color = TextPrimary, fontWeight = FontWeight.Bold)) },
        text = {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // The glow's gold alpha is scale times 0.4, so it pulses between about 0.36 and
                // 0.44 and fades to transparent at the circle's edge.
                Box(Modifier.size(80.dp).clip(CircleShape).background(Brush.radialGradient(listOf(GoldColor.copy(scale * 0.4f), Color.Transparent))), contentAlignment = Alignment.Center) {
                    // The coin's font size follows the same scale, growing from 36 sp to 44 sp and
                    // back.
                    Text("💰", fontSize = (40 * scale).sp)
                }
                Spacer(Modifier.height(8.dp))
                // Unlike the list rows, the claimed amount is formatted through toRupees.
                Text(reward.amount.toRupees(), style = MaterialTheme.typography.headlineMedium.copy(color = GoldColor, fontWeight = FontWeight.Black))
                // Only the mode string "game" gets the game-balance message; every other mode,
                // including unexpected ones, reads as credited to the wallet.
                Text(if (reward.mode == "game") "Added to your game balance 🎮" else "Added to your wallet 💜",
                    style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
            }
        },
        containerColor = BgCard, shape = RoundedCornerShape(22.dp))
}

// ── Creator toolkit ──
/**
 * Copies the creator code to the clipboard and opens a share sheet with it.
 */
private fun shareCreatorCode(clipboard: ClipboardManager, context: Context, userState: State<User?>) {
    val user = userState.value
    // A missing user or referral code becomes an empty code, so the copy and share still run with
    // a blank code.
    val code = user?.referralCode.orEmpty()
    val shareText = "🔥 Use my Dalsatra Creator code $code to join tournaments with bonus coins!"
    // The code goes on the clipboard before the share sheet opens, so it stays available even if
    // sharing is cancelled.
    clipboard.setText(
        AnnotatedString(code),
    )
    // A chooser is shown every time instead of reusing a default share app.
    context.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            },
            "Share Creator Code",
        ),
    )
}

private fun openChannelLink(context: Context, userState: State<User?>) {
    // A null link or no app able to open the URL throws here; runCatching drops the failure, so
    // the tap does nothing.
    runCatching {
        val url = userState.value?.ytChannelLink
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

@Composable
private fun ColumnScope.CreatorToolkitContent(
    userState: State<User?>,
    clipboard: ClipboardManager,
    context: Context,
) {
    Text(
        text = "⚡ Creator Toolkit",
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
    )
    Spacer(modifier = Modifier.height(10.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        OutlinedButton(
            onClick = { shareCreatorCode(clipboard, context, userState) },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, GoldColor),
        ) {
            Text("Share code", style = MaterialTheme.typography.labelMedium, maxLines = 2)
        }
        // Read during composition, so the button appears or disappears when the user state
        // changes; alone, the share button's weight fills the row.
        val hasLink = !userState.value?.ytChannelLink.isNullOrBlank()
        if (hasLink) {
            OutlinedButton(
                onClick = { openChannelLink(context, userState) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, NeonCyan),
            ) {
                Text("Channel", style = MaterialTheme.typography.labelMedium, maxLines = 2)
            }
        }
    }
}
