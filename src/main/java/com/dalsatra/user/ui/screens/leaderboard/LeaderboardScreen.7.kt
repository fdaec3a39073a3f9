package com.dalsatra.user.ui.screens.leaderboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.data.model.LeaderboardEntry
import com.dalsatra.user.ui.components.PlayerAvatar
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.SharinganRed
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.utils.toRupees

// Highlighted row for the current player in the leaderboard screen.
// It draws the rank, avatar, name, tagline and prize inside a themed surface.
@Composable
private fun YouRow(entry: LeaderboardEntry, modifier: Modifier = Modifier) {
    val theme = LocalAppTheme.current
    val shape = if (theme.isNaruto) {
        CutCornerShape(topStart = 16.dp, bottomEnd = 16.dp)
    } else {
        RoundedCornerShape(18.dp)
    }
    // This brush also fills the rank badge below, so the badge and the border always show the same
    // gradient.
    val borderBrush = if (theme.isNaruto) {
        Brush.horizontalGradient(listOf(ChakraOrange, SageGold, SharinganRed))
    } else {
        Brush.horizontalGradient(listOf(NeonCyan, NeonViolet, NeonPink))
    }
    // The same shape feeds the shadow, the border and the Surface, so all three follow one
    // outline. The shadow comes before the border in the chain, so it draws underneath.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 20.dp,
                shape = shape,
                spotColor = if (theme.isNaruto) ChakraOrange else NeonCyan
            )
            .border(BorderStroke(2.dp, borderBrush), shape),
        shape = shape,
        color = theme.card
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.horizontalGradient(listOf(Color(0xFF261208), theme.card)))
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val badgeShape = if (theme.isNaruto) CutCornerShape(topStart = 8.dp, bottomEnd = 8.dp) else CircleShape
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(badgeShape)
                    .background(borderBrush),
                contentAlignment = Alignment.Center
            ) {
                // Black text is drawn on top of the gradient badge fill.
                Text(
                    "#${entry.rank}",
                    style = MaterialTheme.typography.labelMedium.copy(
                        color = Color.Black,
                        fontWeight = FontWeight.Black
                    )
                )
            }

            PlayerAvatar(entry.photoUrl, entry.name, size = 42.dp, isYou = true)

            // Weight 1 gives this column all the leftover width, which keeps the prize column
            // pinned to the end. The single-line name keeps a long name from making the row
            // taller.
            Column(Modifier.weight(1f)) {
                Text(
                    "You (${entry.name})",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    ),
                    maxLines = 1
                )
                Text(
                    if (theme.isNaruto) "Climb to the Hokage Seat! 🍃" else "Keep playing & climbing! 🚀",
                    style = MaterialTheme.typography.labelSmall.copy(color = if (theme.isNaruto) ChakraOrange else NeonCyan)
                )
            }

            Column(horizontalAlignment = Alignment.End) {
                // The coin prefix appears only in the Naruto theme. In the other theme the text is
                // just the totalPrize.toRupees() result.
                Text(
                    (if (theme.isNaruto) "🪙 " else "") + entry.totalPrize.toRupees(),
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = if (theme.isNaruto) SageGold else GoldColor,
                        fontWeight = FontWeight.Black
                    )
                )
                Text(
                    if (theme.isNaruto) "YOUR BOUNTY" else "YOUR PRIZE",
                    style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, fontSize = 8.sp)
                )
            }
        }
    }
}
