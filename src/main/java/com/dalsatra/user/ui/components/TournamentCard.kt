/*
 * Renders one tournament as a tappable Compose card. The card shows a banner with an optional
 * game-mode tag, the title, the date, and prize, entry and slot figures. Below these sit a
 * per-kill and winner-prize strip and, for upcoming or ongoing tournaments, a join button.
 * TournamentCard reads LocalAppTheme once and switches most shapes, colours and labels on
 * theme.isNaruto, so both looks share one layout. The slot counts produce isFull, which controls
 * the remaining-slots line and the join button's shadow, background, label and enabled state. The
 * same onClick is wired to both the whole card and the join button, and InfoCol stacks a label
 * over a coloured value for the prize and entry columns.
 */
package com.dalsatra.user.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dalsatra.user.R
import com.dalsatra.user.data.model.Tournament
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.BgElevated
import com.dalsatra.user.ui.theme.BgHighlight
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.toFormattedDateTime
import com.dalsatra.user.utils.toRupeesShort

/**
 * Built once at file level and reused by every card under the non-isNaruto theme; the isNaruto
 * gradient is built inside the composable on each composition instead.
 */
private val JoinGradient = Brush.horizontalGradient(
    listOf(NeonViolet, NeonPink),
)

/**
 * Holds no remembered state: every value is derived from the tournament and the current theme on
 * each composition, so a new Tournament instance fully redraws the card. The modifier applies only
 * to the outer column.
 */
@Composable
fun TournamentCard(
    tournament: Tournament,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = LocalAppTheme.current
    // filled and total are read once so that the "filled/total" text, the "left" count and isFull
    // all work from the same pair of values.
    val filled = tournament.filledSlots
    val total = tournament.totalSlots
    // At or above capacity counts as full, so overbooked data (filled > total) reads as full, which
    // disables the join button. A zero-slot tournament has no seat limit and is never full.
    val isFull = total > 0 && filled >= total
    val cardShape = if (theme.isNaruto) CutCornerShape(topStart = 16.dp, bottomEnd = 16.dp) else RoundedCornerShape(20.dp)
    val buttonGradient = if (theme.isNaruto) {
        Brush.horizontalGradient(listOf(ChakraOrange, SageGold))
    } else {
        JoinGradient
    }

    // The card shape goes to clip, background and border so the fill and outline follow the cut or
    // rounded corners. Padding comes after chakraClickable, so the 12dp inset stays inside the
    // pressable area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(cardShape)
            .background(if (theme.isNaruto) theme.card else BgCard)
            .border(1.dp, if (theme.isNaruto) theme.border else NeonViolet.copy(alpha = 0.18f), cardShape)
            .chakraClickable(onClick = onClick, pressedScale = 0.98f)
            .padding(12.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Box {
                val defaultBanner = if (theme.isNaruto) R.drawable.naruto_collab_banner else R.drawable.hero_banner
                val bannerShape = if (theme.isNaruto) CutCornerShape(topStart = 10.dp, bottomEnd = 10.dp) else RoundedCornerShape(14.dp)
                // A null or blank bannerUrl makes the local default drawable the model itself. The
                // same drawable also serves as placeholder and error image, so a slow or failed
                // download shows the themed default banner.
                AsyncImage(
                    model = if (tournament.bannerUrl.isNullOrBlank()) defaultBanner else tournament.bannerUrl,
                    contentDescription = tournament.title,
                    modifier = Modifier
                        .size(86.dp)
                        .clip(bannerShape),
                    placeholder = painterResource(defaultBanner),
                    error = painterResource(defaultBanner),
                    contentScale = ContentScale.Crop,
                )
                // Declared after the image inside the Box, so the tag draws over the banner's
                // top-start corner. It is skipped when gameMode is empty or only whitespace.
                if (tournament.gameMode.isNotBlank()) {
                    val gameTagShape = if (theme.isNaruto) CutCornerShape(topStart = 10.dp, bottomEnd = 8.dp) else RoundedCornerShape(topStart = 14.dp, bottomEnd = 10.dp)
                    val gameTagColor = if (theme.isNaruto) ChakraOrange else NeonViolet
                    val gameTagTextColor = if (theme.isNaruto) Color.Black else Color.White
                    Surface(
                        modifier = Modifier.align(Alignment.TopStart),
                        shape = gameTagShape,
                        color = gameTagColor,
                    ) {
                        Text(
                            tournament.gameMode.uppercase(),
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = gameTagTextColor,
                                fontSize = 8.sp,
                                fontWeight = FontWeight.Black,
                            ),
                        )
                    }
                }
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) with maxLines = 1 lets the title take whatever width the badge
                    // leaves, so a long title is cut rather than pushing the badge off the row.
                    Text(
                        "${tournament.title} ${if (theme.isNaruto) "🔥" else "⚡"}",
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    // Shows the same gameMode as the banner tag, but as given rather than
                    // uppercased, under the same blank check.
                    if (tournament.gameMode.isNotBlank()) {
                        val badgeShape = if (theme.isNaruto) CutCornerShape(topStart = 4.dp, bottomEnd = 4.dp) else RoundedCornerShape(6.dp)
                        val badgeTextColor = if (theme.isNaruto) ChakraOrange else TextSecondary
                        Surface(
                            shape = badgeShape,
                            color = BgElevated,
                        ) {
                            Text(
                                tournament.gameMode,
                                modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = badgeTextColor,
                                    fontWeight = FontWeight.Bold,
                                ),
                            )
                        }
                    }
                }
                // Formatting of dateTime is left entirely to toFormattedDateTime; the line is
                // capped at one row.
                Text(
                    "📅 ${tournament.dateTime.toFormattedDateTime()}",
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall.copy(color = TextSecondary),
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Weights 1.1 : 1 : 1 give the prize column a little more width. For a 310dp
                    // row, the two 10dp gaps leave 290dp, so prize gets about 102.9dp and the
                    // other two about 93.5dp each.
                    InfoCol(
                        if (theme.isNaruto) "Bounty Pool" else "Prize Pool",
                        tournament.prizePool.toRupeesShort(),
                        if (theme.isNaruto) SageGold else GoldColor,
                        Modifier.weight(1.1f),
                    )
                    // Only an entryFee of exactly 0 reads "FREE"; any other value goes through
                    // toRupeesShort.
                    InfoCol(
                        if (theme.isNaruto) "Entry Ryo" else "Entry Fee",
                        if (tournament.entryFee == 0) "FREE" else tournament.entryFee.toRupeesShort(),
                        if (theme.isNaruto) ChakraOrange else NeonOrange,
                        Modifier.weight(1f),
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            if (theme.isNaruto) "Shinobi" else "Slots",
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall.copy(color = TextMuted),
                        )
                        Text(
                            "$filled/$total",
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium.copy(
                                color = if (theme.isNaruto) RasenganCyan else NeonCyan,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                        // The remaining count appears only while not full. For example, filled 20
                        // and total 32 show "20/32" and "12 left". At 32/32 or beyond, the line is
                        // dropped and only the ratio remains.
                        if (!isFull) {
                            Text(
                                "${total - filled} left",
                                maxLines = 1,
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = if (theme.isNaruto) ChakraOrange else NeonGreen,
                                    fontSize = 8.5.sp,
                                ),
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // The strip under the main row always renders, whatever the status, with its own smaller
        // corner shape and a thinner 0.5dp outline.
        val statsShape = if (theme.isNaruto) CutCornerShape(6.dp) else RoundedCornerShape(8.dp)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(statsShape)
                .background(if (theme.isNaruto) Color(0xFF221118) else BgElevated)
                .border(0.5.dp, if (theme.isNaruto) ChakraOrange.copy(alpha = 0.4f) else NeonViolet.copy(alpha = 0.3f), statsShape)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("🎯", fontSize = 11.sp)
                // Per-kill is printed as the raw number after ₹, not through toRupeesShort. It
                // takes the gold colour only when positive; zero keeps the text but in
                // TextSecondary.
                Text(
                    "Per Kill: ₹${tournament.perKill}",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = if (tournament.perKill > 0) (if (theme.isNaruto) SageGold else GoldColor) else TextSecondary,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("🥇", fontSize = 11.sp)
                // With winnerPrize 500 this reads "1st: ₹500". With winnerPrize 0 it falls back to
                // the whole pool, e.g. prizePool 2000 gives "Pool: ₹2000", also unshortened.
                val prizeStr = if (tournament.winnerPrize > 0) "1st: ₹${tournament.winnerPrize}" else "Pool: ₹${tournament.prizePool}"
                Text(
                    prizeStr,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = if (tournament.winnerPrize > 0) (if (theme.isNaruto) ChakraOrange else NeonGreen) else TextSecondary,
                        fontWeight = FontWeight.Bold,
                    ),
                )
            }
        }

        // An exact, case-sensitive string match. Any other status value renders no button, and the
        // card ends after the strip.
        if (tournament.status == "upcoming" || tournament.status == "ongoing") {
            Spacer(Modifier.height(10.dp))
            val joinButtonShape = if (theme.isNaruto) CutCornerShape(topStart = 8.dp, bottomEnd = 8.dp) else RoundedCornerShape(12.dp)
            val joinButtonTextColor = if (theme.isNaruto) Color.Black else Color.White
            // Shadow is applied before clip so the glow is drawn outside the clipped button. When
            // full, elevation drops to 0, the gradient switches to BgElevated→BgHighlight, and
            // chakraClickable receives enabled = false.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .shadow(
                        elevation = if (!isFull) 10.dp else 0.dp,
                        shape = joinButtonShape,
                        spotColor = if (theme.isNaruto) ChakraOrange else NeonViolet,
                    )
                    .clip(joinButtonShape)
                    .background(
                        if (!isFull) buttonGradient else Brush.horizontalGradient(
                            listOf(BgElevated, BgHighlight),
                        ),
                    )
                    .chakraClickable(
                        onClick = onClick,
                        enabled = !isFull,
                        pressedScale = 0.96f,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Branch order matters. isFull is checked first, so a full free tournament reads
                // "Tournament Full" rather than "Join Free". The fee-0 isNaruto case precedes the
                // plain fee-0 case. For example, fee 50 under the default theme, not full, gives
                // "🎮 Join — " plus 50.toRupeesShort().
                val text = when {
                    isFull -> if (theme.isNaruto) "Shinobi Arena Full" else "Tournament Full"
                    tournament.entryFee == 0 && theme.isNaruto -> "🍃 Enter Arena — Free"
                    tournament.entryFee == 0 -> "🎮 Join Free"
                    theme.isNaruto -> "🍃 Enter Arena — ${tournament.entryFee.toRupeesShort()}"
                    else -> "🎮 Join — ${tournament.entryFee.toRupeesShort()}"
                }
                Text(
                    text,
                    style = MaterialTheme.typography.titleSmall.copy(
                        color = if (!isFull) joinButtonTextColor else TextMuted,
                        fontWeight = FontWeight.ExtraBold,
                    ),
                )
            }
        }
    }
}

/**
 * A label over a value in one column, used for the prize and entry figures. The caller picks the
 * value colour and the width weight through modifier.
 */
@Composable
private fun InfoCol(
    label: String,
    value: String,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // Both lines are limited to one row, so long labels or values are cut instead of making
        // this column taller than its neighbours.
        Text(label, maxLines = 1, style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
        Text(
            value,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = color,
                fontWeight = FontWeight.Bold,
            ),
        )
    }
}
