package com.dalsatra.user.ui.screens.leaderboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalsatra.user.data.model.LeaderboardEntry
import com.dalsatra.user.ui.components.CreatorBadge
import com.dalsatra.user.ui.components.PlayerArt
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.utils.toRupees

/**
 * Draws one podium entry. Positions 1 and 2 get their own styling, and any other value, including
 * 0 or negative numbers, falls through to third-place colours and label.
 */
@Composable
private fun PodiumCard(
    entry: LeaderboardEntry,
    position: Int,
    color: Color,
    modifier: Modifier = Modifier,
    height: Dp,
) {
    val theme = LocalAppTheme.current
    // Every list holds exactly three stops, and index 0 is read below as the accent for the label,
    // the prize chip and the rank text. Keep each list at least one entry long and put the
    // brightest colour first.
    val gradient: List<Color> = when (position) {
        1 -> if (theme.isNaruto)
            listOf(SageGold, ChakraOrange, Color(0xFF993D00))
            else listOf(Color(0xFFFFDF00), Color(0xFFD4AF37), Color(0xFF8B6508))
        2 -> if (theme.isNaruto)
            listOf(Color(0xFFC084FC), Color(0xFF8B5CF6), Color(0xFF3B0764))
            else listOf(Color(0xFFF1F5F9), Color(0xFF94A3B8), Color(0xFF475569))
        else -> if (theme.isNaruto)
            listOf(Color(0xFF38BDF8), Color(0xFF06B6D4), Color(0xFF083344))
            else listOf(Color(0xFFFED7AA), Color(0xFFD97706), Color(0xFF78350F))
    }
    val titleEmoji = when (position) {
        1 -> if (theme.isNaruto) "👑 HOKAGE" else "👑 1ST"
        2 -> if (theme.isNaruto) "⚡ SHADOW" else "🥈 2ND"
        else -> if (theme.isNaruto) "🍃 SAGE" else "🥉 3RD"
    }
    // The same shape is passed to both clip and border, so the outline follows the cut corners.
    val cardShape = if (theme.isNaruto) CutCornerShape(topStart = 14.dp, bottomEnd = 14.dp) else RoundedCornerShape(18.dp)

    Column(modifier = modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Title label above card
        Surface(
            shape = if (theme.isNaruto) CutCornerShape(topStart = 6.dp, bottomEnd = 6.dp) else RoundedCornerShape(12.dp),
            color = gradient[0].copy(alpha = .2f),
            border = BorderStroke(1.dp, gradient[0].copy(alpha = .7f))
        ) {
            Text(titleEmoji, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                color = gradient[0], fontSize = if (position == 1) 11.sp else 10.sp, fontWeight = FontWeight.Black)
        }
        Spacer(Modifier.height(6.dp))

        // Card body
        Box(
            modifier = Modifier.fillMaxWidth().height(height)
                .clip(cardShape)
                .border(BorderStroke(2.dp, Brush.verticalGradient(gradient)), cardShape)
                .background(Brush.verticalGradient(listOf(gradient[0].copy(.16f), Color(0xFF14101E), Color(0xFF0A0712)))),
        ) {
            PlayerArt(entry.photoUrl, Modifier.matchParentSize())
            // Drawn after the art so it sits on top. With three evenly spaced stops, the top half
            // stays clear and the lower half darkens toward near-opaque, which keeps the white
            // name and prize readable over any photo.
            Box(Modifier.matchParentSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent, Color(0xF2090814)))))

            // Rank badge
            Box(
                modifier = Modifier.align(Alignment.TopStart).padding(6.dp).size(26.dp)
                    .clip(if (theme.isNaruto) CutCornerShape(topStart = 5.dp, bottomEnd = 5.dp) else RoundedCornerShape(8.dp))
                    .background(Brush.linearGradient(gradient)),
                contentAlignment = Alignment.Center,
            ) { Text("#$position", style = MaterialTheme.typography.labelSmall.copy(color = Color.Black, fontWeight = FontWeight.Black)) }

            // Placed at TopEnd so the badge never overlaps the rank badge at TopStart.
            if (entry.isCreator) Box(Modifier.align(Alignment.TopEnd).padding(6.dp)) { CreatorBadge(size = 18.dp) }

            Column(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 6.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The name is cut before uppercasing, so "Christopher" shows as "CHRISTOPHE". The
                // maxLines limit still guards against wide glyphs.
                Text(entry.name.take(10).uppercase(),
                    style = MaterialTheme.typography.labelMedium.copy(color = Color.White, fontWeight = FontWeight.Black),
                    maxLines = 1
                )
                Surface(
                    modifier = Modifier.padding(top = 3.dp),
                    shape = if (theme.isNaruto) CutCornerShape(topStart = 4.dp, bottomEnd = 4.dp) else RoundedCornerShape(6.dp),
                    color = gradient[0].copy(.22f),
                    border = BorderStroke(0.5.dp, gradient[0].copy(.6f)),
                ) {
                    // The coin prefix appears only in the Naruto theme.
                    Text(
                        (if (theme.isNaruto) "🪙 " else "") + entry.totalPrize.toRupees(),
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall.copy(color = gradient[0], fontWeight = FontWeight.Black)
                    )
                }
            }
        }
    }
}
