package com.dalsatra.user.ui.screens.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// ─── Season Status Bar ────────────────────────────────────────────────────────

@Composable
private fun SeasonBar() {
    val theme = LocalAppTheme.current
    val cal = remember { Calendar.getInstance() }
    // Locale.ENGLISH keeps the month name in English whatever the device language. The label is
    // computed once, so it keeps the month in which the bar was first shown.
    val monthYear = remember { SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(cal.time) }

    // The deadline is fixed when the bar first composes. If the month rolls over while it stays on
    // screen, the countdown sits at zero instead of moving to the next month.
    val endOfMonth = remember {
        val c = Calendar.getInstance()
        // getActualMaximum gives the real last day of the current month (28, 29, 30 or 31), so
        // February and leap years need no special case.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH))
        c.set(Calendar.HOUR_OF_DAY, 23); c.set(Calendar.MINUTE, 59); c.set(Calendar.SECOND, 59)
        c.timeInMillis
    }
    
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // The Unit key starts this loop once per entry into composition. It is cancelled when the bar
    // leaves, and each tick recomposes the countdown below.
    LaunchedEffect(Unit) {
        while (true) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }
    
    val diffMillis = endOfMonth - now
    // Integer division drops the partial second (1500 ms gives 1). The clamp keeps a past deadline
    // from showing negative values.
    val diffSecs = (diffMillis / 1000).coerceAtLeast(0L)
    // For example, 93784 seconds gives 1 day, 2 hours (7384 / 3600), 3 minutes (184 / 60) and 4
    // seconds, shown as "1D : 02H : 03M : 04S".
    val days = diffSecs / 86400
    val hours = (diffSecs % 86400) / 3600
    val mins = (diffSecs % 3600) / 60
    val secs = (diffSecs % 60)

    val seasonBrush = if (theme.isNaruto) {
        Brush.horizontalGradient(listOf(Color(0xFF2A1005), theme.card))
    } else {
        Brush.horizontalGradient(listOf(Color(0xFF2A1A5E), BgCard))
    }
    
    val shape = if (theme.isNaruto) {
        CutCornerShape(topStart = 14.dp, bottomEnd = 14.dp)
    } else {
        RoundedCornerShape(16.dp)
    }
    
    val borderColor = if (theme.isNaruto) ChakraOrange.copy(alpha = 0.45f) else NeonViolet.copy(alpha = 0.3f)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(seasonBrush)
            .border(1.dp, borderColor, shape)
            .padding(14.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
    ) {
        // Left: Icon indicator
        Icon(
            imageVector = if (theme.isNaruto) Icons.Rounded.Bolt else Icons.Rounded.EmojiEvents,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = if (theme.isNaruto) ChakraOrange else NeonViolet
        )
        Spacer(modifier = Modifier.width(10.dp))
        
        // Center: Labels
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "${if (theme.isNaruto) "Chunin Exams \u2022 " else "Season \u2022 "}$monthYear",
                style = MaterialTheme.typography.labelMedium.copy(color = TextPrimary, fontWeight = FontWeight.Bold)
            )
            Text(
                text = if (theme.isNaruto) "Top shinobi claim legendary bounties" else "Top players win exclusive rewards",
                style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)
            )
        }
        
        // Right: countdown to the end of the month, refreshed every second
        Column(horizontalAlignment = androidx.compose.ui.Alignment.End) {
            Text(
                text = if (theme.isNaruto) "Exam Ends In" else "Season Ends In",
                style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, fontSize = 9.sp)
            )
            Text(
                text = "${days}D : ${String.format("%02d", hours)}H : ${String.format("%02d", mins)}M : ${String.format("%02d", secs)}S",
                style = MaterialTheme.typography.labelMedium.copy(
                    color = if (theme.isNaruto) SageGold else GoldColor,
                    fontWeight = FontWeight.Black
                )
            )
        }
    }
}
