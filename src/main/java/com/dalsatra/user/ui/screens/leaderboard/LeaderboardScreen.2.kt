package com.dalsatra.user.ui.screens.leaderboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.R
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.TextSecondary

// Hero banner with gradients, the title badge, the headline and the subtitle row.
@Composable
private fun LeaderboardHeader() {
    // The vertical gradient ends in the theme background, so the banner fades into the content
    // below it in either theme.
    val t = LocalAppTheme.current
    val isNaruto = t.isNaruto
    // Both themes share the same layout. Only the drawable, the colours, the badge shape and the
    // strings depend on isNaruto.
    val heroRes  = if (isNaruto) R.drawable.shinobi_leaderboard_hero else R.drawable.hero_solo

    // Children draw in order, so the image sits at the bottom, the two gradients over it, and the
    // text on top. Both gradient boxes use matchParentSize, so they cover exactly the 210dp image
    // area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(210.dp)
    ) {
        // ── Hero image ────────────────────────────────────────────
        Image(
            painter            = painterResource(heroRes),
            contentDescription = "Leaderboard Hero",
            modifier           = Modifier.fillMaxSize(),
            contentScale       = ContentScale.Crop
        )

        // ── Bottom gradient → blends into content ─────────────────
        Box(
            modifier = Modifier.matchParentSize().background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color.Black.copy(alpha = 0.20f),
                        Color.Black.copy(alpha = 0.55f),
                        t.background.copy(alpha = 0.90f),
                        t.background
                    )
                )
            )
        )

        // ── Left side darkening for text readability ──────────────
        Box(
            modifier = Modifier.matchParentSize().background(
                Brush.horizontalGradient(
                    colors = listOf(
                        t.background.copy(alpha = 0.85f),
                        t.background.copy(alpha = 0.40f),
                        Color.Transparent
                    )
                )
            )
        )

        // ── Text block ────────────────────────────────────────────
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, bottom = 18.dp)
        ) {
            // Title badge
            val badgeColor = if (isNaruto) ChakraOrange else NeonViolet
            // Only the top-start and bottom-end corners are cut. The other two stay square.
            val badgeShape = if (isNaruto)
                CutCornerShape(topStart = 6.dp, bottomEnd = 6.dp)
            else RoundedCornerShape(8.dp)

            // The fill is the badge colour at 20% alpha, while the border and the text use it
            // fully opaque. This keeps the label readable over the darkened image.
            Surface(
                modifier = Modifier.padding(bottom = 6.dp),
                shape    = badgeShape,
                color    = badgeColor.copy(alpha = 0.20f),
                border   = BorderStroke(1.dp, badgeColor)
            ) {
                Text(
                    text     = if (isNaruto) "⚡ HOKAGE CLAN HALL OF FAME" else "👑 HALL OF CHAMPIONS",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    style    = MaterialTheme.typography.labelSmall.copy(
                        color         = badgeColor,
                        fontSize      = 9.sp,
                        fontWeight    = FontWeight.Black,
                        letterSpacing = 1.5.sp
                    )
                )
            }

            // Main title
            Text(
                text  = if (isNaruto) "SHINOBI RANKINGS" else "LEADERBOARD",
                style = MaterialTheme.typography.headlineMedium.copy(
                    color         = Color.White,
                    fontWeight    = FontWeight.Black,
                    letterSpacing = 1.2.sp
                )
            )

            // Subtitle row
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The trailing space in each first phrase is the only gap before the accented
                // phrase, because the Row adds no spacing between children.
                Text(
                    text  = if (isNaruto) "Climb the ninja ranks. " else "Compete. Climb. ",
                    style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary)
                )
                // This is a separate Text so this phrase alone takes the accent colour and black
                // weight.
                Text(
                    text  = if (isNaruto) "Become Hokage. 🍃" else "Conquer.",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color      = if (isNaruto) SageGold else NeonViolet,
                        fontWeight = FontWeight.Black
                    )
                )
            }
        }
    }
}
