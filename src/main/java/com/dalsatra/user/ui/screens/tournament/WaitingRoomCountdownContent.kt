package com.dalsatra.user.ui.screens.tournament

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.toFormattedDateTime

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
