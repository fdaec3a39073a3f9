package com.dalsatra.user.ui.screens.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalsatra.user.data.model.LeaderboardEntry
import com.dalsatra.user.ui.components.CombatBadge
import com.dalsatra.user.ui.components.CreatorBadge
import com.dalsatra.user.ui.components.PlayerAvatar
import com.dalsatra.user.ui.components.chakraClickable
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.utils.toRupees

// One row of the leaderboard: position, avatar, name, rank tier, kills, wins and prize.
@Composable
private fun LeaderRow(entry: LeaderboardEntry, position: Int, isMe: Boolean) {
    val theme = LocalAppTheme.current

    val shape = if (theme.isNaruto) CutCornerShape(topStart = 10.dp, bottomEnd = 10.dp)
                else RoundedCornerShape(16.dp)

    // The isMe branches come first, so the player's own row keeps its highlight colour whatever
    // the theme's border is.
    val borderColor = when {
        isMe && theme.isNaruto -> ChakraOrange
        isMe                   -> NeonViolet
        theme.isNaruto         -> theme.border
        else                   -> BorderColor
    }

    // Tiers by position: 1–10 ANBU, 11–50 JONIN, 51 and beyond CHUNIN. Zero or a negative position
    // also lands in ANBU. The tier is drawn only under the Naruto theme.
    val rankEmoji = when {
        position <= 10 -> "🗡️ ANBU"
        position <= 50 -> "🔥 JONIN"
        else           -> "📜 CHUNIN"
    }

    // The player's own row gets an 18% alpha tint of the accent colour. Every other row uses the
    // plain theme card colour.
    val themedCardColor = when {
        isMe && theme.isNaruto -> ChakraOrange.copy(alpha = 0.18f)
        isMe                   -> NeonViolet.copy(alpha = 0.18f)
        else                   -> theme.card
    }

    Surface(
        modifier = Modifier
            .padding(vertical = 4.dp)
            .chakraClickable(pressedScale = 0.96f, onClick = {}),
        shape = shape,
        color = themedCardColor,
        border = BorderStroke(
            if (isMe) 1.5.dp else 1.dp,
            borderColor,
        ),
    ) {
        // This gradient is drawn over the Surface colour. For the player's own row it fades from a
        // 15% accent tint into the card colour. Other rows always fade into the same fixed dark
        // colour, whichever theme is active.
        Row(modifier = Modifier
            .fillMaxWidth()
            .background(
                if (isMe) Brush.horizontalGradient(
                    listOf(
                        (if (theme.isNaruto) ChakraOrange else NeonViolet).copy(alpha = 0.15f),
                        theme.card,
                    )
                )
                else Brush.horizontalGradient(listOf(theme.card, Color(0xFF161224)))
            )
            .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically) {

            // Position box
            Surface(
                modifier = Modifier.size(34.dp),
                shape    = if (theme.isNaruto) CutCornerShape(topStart = 6.dp, bottomEnd = 6.dp)
                           else RoundedCornerShape(8.dp),
                color    = if (isMe && theme.isNaruto) ChakraOrange
                           else if (isMe) NeonViolet
                           else BgDeep,
                border   = androidx.compose.foundation.BorderStroke(
                    1.dp,
                    if (isMe) (if (theme.isNaruto) ChakraOrange else NeonViolet) else theme.border
                ),
            ) {
                Column(
                    horizontalAlignment  = Alignment.CenterHorizontally,
                    verticalArrangement  = Arrangement.Center,
                ) {
                    // The position is printed exactly as passed, with no offset, in a fixed 34dp
                    // box.
                    Text("$position", style = MaterialTheme.typography.labelSmall.copy(
                        color = if (isMe) Color.White else TextMuted, fontWeight = FontWeight.Black))
                }
            }

            Spacer(Modifier.width(10.dp))
            PlayerAvatar(entry.photoUrl, entry.name, size = 42.dp, showTrade = true)
            Spacer(Modifier.width(10.dp))

            // The weight takes all the width left over, so the prize column stays against the end
            // edge even when names are long.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    // The " (You)" suffix sits inside the single line limit, so a long name shares
                    // that one line with it.
                    Text(entry.name + if (isMe) " (You)" else "", maxLines = 1, style = MaterialTheme.typography.bodyMedium.copy(
                        color = if (isMe) (if (theme.isNaruto) ChakraOrange else NeonCyan) else TextPrimary, fontWeight = FontWeight.Bold))
                    if (entry.isCreator) CreatorBadge(size = 14.dp)
                }
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.padding(top = 2.dp)) {
                    // Rank tier pill (Naruto)
                    if (theme.isNaruto) {
                        Surface(shape = CutCornerShape(topStart = 3.dp, bottomEnd = 3.dp),
                            color = ChakraOrange.copy(alpha = 0.15f),
                            border = androidx.compose.foundation.BorderStroke(0.5.dp, ChakraOrange.copy(alpha = 0.4f))) {
                            Text(rankEmoji)
                        }
                    }
                    CombatBadge(entry.totalKills)
                    Text("🏆 ${entry.totalWins} wins",
                        style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, fontWeight = FontWeight.SemiBold))
                }
            }

            Column(horizontalAlignment = Alignment.End) {
                // Under the Naruto theme the amount gets a coin prefix and SageGold. Otherwise it
                // is plain GoldColor.
                Text(
                    (if (theme.isNaruto) "🪙 " else "") + entry.totalPrize.toRupees(),
                    style = MaterialTheme.typography.titleSmall.copy(
                        color = if (theme.isNaruto) SageGold else GoldColor,
                        fontWeight = FontWeight.Black))
                // The 8sp caption labels the amount above it and changes wording with the theme.
                Text(if (theme.isNaruto) "BOUNTY" else "EARNED",
                    style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, fontSize = 8.sp))
            }
        }
    }
}
