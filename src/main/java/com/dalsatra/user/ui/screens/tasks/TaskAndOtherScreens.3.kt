package com.dalsatra.user.ui.screens.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.User
import com.dalsatra.user.ui.theme.White10
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.RankSystem

// ── Season Pass card ──────────────────────────────────────────────────────────
@Composable
private fun SeasonPassCard(
    user: User?,
    cfg: AppConfigData,
    loading: Boolean,
    onClaim: (Int, String) -> Unit
) {
    val xp      = RankSystem.xpOf(user)
    val level   = RankSystem.passLevel(xp, cfg.passXpPerLevel)
    val prog    = RankSystem.passProgress(xp, cfg.passXpPerLevel)
    // A null user falls back to the free track with no claimed levels.
    val isPrem  = user?.passPremium ?: false
    val claimed = user?.claimedPassLevels ?: listOf()
    // Reward levels of the active track, parsed from the config's CSV
    val levels  = remember(cfg.passFreeRewardsCsv, cfg.passPremiumRewardsCsv, isPrem) {
        (if (isPrem) cfg.passPremiumRewardsCsv else cfg.passFreeRewardsCsv).split(",").mapNotNull { it.trim().toIntOrNull() }
    }
    // This string goes into both the claimed-entry match and onClaim. Claims on the free track
    // therefore show as unclaimed once the user is premium, and the reverse.
    val track   = if (isPrem) "premium" else "free"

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
        LinearProgressIndicator(progress = prog, modifier = Modifier.fillMaxWidth().height(7.dp).clip(RoundedCornerShape(4.dp)), color = GoldColor, trackColor = BgDeep)
        Spacer(Modifier.height(12.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Blank or non-numeric CSV entries have already been dropped, so an empty or malformed
            // CSV shows an empty row. Duplicate numbers show as separate tiles.
            itemsIndexed(levels) { _, lv ->
                val unlocked = level >= lv
                // The colon after the level keeps level 1 from matching a level 10 entry. Any text
                // after the track name is ignored, so a suffix on a stored entry still counts as
                // claimed.
                val alreadyClaimed = claimed.any { it.startsWith("$lv:$track") }
                // A tile is clickable only when it is unlocked (pass level at or above its level),
                // not yet claimed, and no claim is loading. This blocks repeat claims while one is
                // in flight.
                Box(
                    Modifier.size(54.dp, 64.dp).clip(RoundedCornerShape(10.dp))
                        .background(when { alreadyClaimed -> GoldColor.copy(alpha=.18f); unlocked -> GoldColor.copy(alpha=.12f); else -> BgDeep.copy(0.6f) })
                        .border(1.dp, when { alreadyClaimed -> GoldColor.copy(alpha=.4f); unlocked -> GoldColor.copy(alpha=.25f); else -> White10 }, RoundedCornerShape(10.dp))
                        .clickable(enabled = unlocked && !alreadyClaimed && !loading, onClick = { onClaim(lv, track) }),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(lv.toString(), style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Black, color = if (unlocked) GoldColor else TextMuted, fontSize = 13.sp))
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
 * The day is taken in Asia/Kolkata whatever the device time zone is. A new formatter is built on
 * every call, so no SimpleDateFormat instance is shared between callers.
 */
private fun todayIstStr(): String = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale("en","IN")).apply {
    timeZone = java.util.TimeZone.getTimeZone("Asia/Kolkata")
}.format(java.util.Date())
