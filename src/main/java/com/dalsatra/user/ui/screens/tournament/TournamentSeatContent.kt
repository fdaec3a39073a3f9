package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextPrimary

/**
 * Draws one team's seat boxes; an empty teamSeats list shows only the label, or nothing for solo
 * play.
 */
@Composable
private fun TeamAssignmentRow(
    teamIdx: Int,
    teamSize: Int,
    teamSeats: List<Int>,
    takenSeats: Set<Int>,
    selectedSeat: MutableIntState
) {
    Row(
        modifier = Modifier.padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Team Label
        if (teamSize > 1) {
            // teamIdx is zero-based, so index 0 is shown as "Team 1".
            Text(
                text = "Team ${teamIdx + 1}",
                style = MaterialTheme.typography.labelSmall.copy(color = GoldColor, fontWeight = FontWeight.Bold),
                modifier = Modifier.width(58.dp)
            )
        }

        // Seat selection
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            teamSeats.forEach { seat ->
                val isTaken = takenSeats.contains(seat)
                // Reading intValue during composition makes every row recompose when the selection
                // changes; one state is shared, so only one seat is selected across all teams.
                val isSelected = selectedSeat.intValue == seat
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(
                            when {
                                // Taken is checked before selected, so a seat that is both gets
                                // the taken tint here, while the border below still turns violet.
                                isTaken -> StatusLive.copy(alpha = 0.18f)
                                isSelected -> NeonViolet
                                else -> BgElevated
                            }
                        )
                        .border(
                            1.dp,
                            when {
                                isSelected -> NeonViolet
                                else -> BorderColor
                            },
                            RoundedCornerShape(10.dp)
                        )
                        .clickable(enabled = !isTaken) { selectedSeat.intValue = seat },
                    contentAlignment = Alignment.Center
                ) {
                    // Taken seats show a cross instead of their number and cannot be tapped.
                    Text(
                        text = if (isTaken) "✕" else seat.toString(),
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = if (isTaken) StatusLive else TextPrimary,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }
        }
    }
}
