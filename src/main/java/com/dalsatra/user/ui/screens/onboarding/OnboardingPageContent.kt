package com.dalsatra.user.ui.screens.onboarding

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalsatra.user.ui.components.chakraClickable
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary

@Composable
private fun PagerScope.OnboardingPageContent(page: Int, pages: List<OnboardPage>) {
    // page must be a valid index into pages, or this throws. The pager is expected to offer no
    // more pages than the list holds.
    val p = pages[page]
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 30.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null characterRes falls back to the emoji tile.
        if (p.characterRes != null) {
            // ── full‑body character card ──
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(280.dp)
                    .chakraClickable(pressedScale = 0.95f) {},
                contentAlignment = Alignment.Center,
            ) {
                // Scales from 0.9 to 1.12 over 1800 ms, then back. One full breath takes 3.6 s.
                // The 260 dp glow therefore spans about 234 to 291 dp.
                val pulse by rememberInfiniteTransition(label = "char_pulse").animateFloat(
                    initialValue = 0.9f, targetValue = 1.12f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1800, easing = FastOutSlowInEasing),
                        repeatMode = RepeatMode.Reverse,
                    ),
                    label = "p",
                )
                // Declared before the card so the glow draws behind it. Scale changes only
                // drawing, not layout, so the glow can paint past the 280 dp box.
                Box(
                    modifier = Modifier
                        .size(260.dp)
                        .scale(pulse)
                        .background(
                            Brush.radialGradient(
                                listOf(p.accent.copy(alpha = 0.35f), Color.Transparent)
                            ),
                            CircleShape,
                        ),
                )
                // fillMaxHeight takes the full 280 dp of the parent box, so the card is 260 × 280
                // dp.
                Card(
                    modifier = Modifier
                        .width(260.dp)
                        .fillMaxHeight(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = BgCard),
                    elevation = CardDefaults.cardElevation(8.dp),
                    border = BorderStroke(1.5.dp, p.accent),
                ) {
                    CharacterCardContent(page = p)
                }
            }
        } else {
            // ── pulsing icon tile ──
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(240.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Scales from 0.85 to 1.05 over 1600 ms, reversing. The 200 dp glow ranges from
                // 170 to 210 dp, always wider than the 150 dp tile, so a ring stays visible.
                val pulse by rememberInfiniteTransition(label = "p").animateFloat(
                    initialValue = 0.85f, targetValue = 1.05f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1600, easing = FastOutSlowInEasing),
                        repeatMode = RepeatMode.Reverse,
                    ),
                    label = "p",
                )
                Box(
                    modifier = Modifier
                        .size(200.dp)
                        .scale(pulse)
                        .background(
                            brush = Brush.radialGradient(
                                listOf(p.accent.copy(alpha = 0.28f), Color.Transparent)
                            ),
                            shape = CircleShape,
                        ),
                )
                // Clip comes before background so the gradient takes the rounded shape. The border
                // repeats the same 40 dp shape to stay aligned with it.
                Box(
                    modifier = Modifier
                        .size(150.dp)
                        .clip(RoundedCornerShape(40.dp))
                        .background(
                            Brush.linearGradient(listOf(BgCard, BgElevated)),
                        )
                        .border(1.5.dp, p.accent.copy(alpha = .5f), RoundedCornerShape(40.dp)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(p.emoji, fontSize = 76.sp)
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        // ── headline with accent word ──
        Text(
            text = p.headline,
            style = MaterialTheme.typography.headlineMedium.copy(
                color = TextPrimary,
                fontWeight = FontWeight.Black,
                fontStyle = FontStyle.Italic,
                lineHeight = 34.sp,
            ),
        )
        // The accent word is a separate Text, so it always starts on its own line below the
        // headline.
        Text(
            text = p.accentWord,
            style = MaterialTheme.typography.headlineMedium.copy(
                color = p.accent,
                fontWeight = FontWeight.Black,
                fontStyle = FontStyle.Italic,
            ),
        )

        Spacer(Modifier.height(8.dp))
        Text(
            text = p.subtitle,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = TextSecondary,
                lineHeight = 20.sp,
            ),
        )

        // The pills and their spacer appear only on pages with isGamePills set.
        if (p.isGamePills) {
            Spacer(Modifier.height(14.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                GameBadgePill("⚡ Free Fire", p.accent, Modifier.weight(1f))
                GameBadgePill("🎯 BGMI", p.accent, Modifier.weight(1f))
                // Weights 1 : 1 : 1.2 share the width left after two 10 dp gaps. The third pill
                // gets 1.2 / 3.2, or 37.5 %, for its longer label.
                GameBadgePill("👑 Real Rewards", p.accent, Modifier.weight(1.2f))
            }
        }
    }
}
