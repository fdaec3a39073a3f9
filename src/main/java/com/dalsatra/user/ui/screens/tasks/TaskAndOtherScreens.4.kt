package com.dalsatra.user.ui.screens.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.TextMuted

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
        // Blank or non-numeric entries are dropped, so "2, x,5" gives [2, 5]. An empty string
        // splits to [""], parses to nothing and takes the fallback. remember re-parses only when
        // ladderCsv changes.
        ladderCsv.split(",").mapNotNull { it.trim().toIntOrNull() }
            .ifEmpty { listOf(2, 3, 5, 8, 12, 20, 50) }
    }
    // Once today is claimed, streak already counts today, so the next day is streak itself;
    // otherwise it is one past it. With streak 3, that is Day 3 if claimed and Day 4 if not.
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
                // Tile numbering is 1-based. With a streak longer than the ladder, every tile
                // shows as claimed.
                val claimed = day <= streak
                // At most one tile is highlighted, and none after today's claim. None is
                // highlighted either when nextDay falls past the end of the ladder.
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
        GradientButton(
            if (doneToday) "✅ Claimed — play again tomorrow" else "Claim Day $nextDay reward",
            onClaim, Modifier.fillMaxWidth(), !doneToday, loading,
            Brush.horizontalGradient(listOf(NeonGreen, NeonCyan))
        )
        Text("Play at least 1 match each day to claim. Miss a day and the streak resets to Day 1.", modifier = Modifier.padding(top = 6.dp), style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
    }
}
