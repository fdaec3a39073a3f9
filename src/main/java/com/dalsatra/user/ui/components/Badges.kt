/*
 * Turns a player's stored avatar string and name into a picture, and a kill count into a rank
 * badge. A string of the form "emblem:<n>" picks a bundled drawable through avatarRes, which maps
 * any out-of-range index to the first drawable. Web URLs (and, in PlayerAvatar, content and file
 * URIs) load through Coil with a drawable as placeholder and error image. Any other value falls
 * back to an emblem derived from the name, or to the hood. combatRankFor picks the highest rank
 * whose kill floor is met, and CombatBadge draws it as a pill.
 */
package com.dalsatra.user.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.dalsatra.user.R
import com.dalsatra.user.ui.theme.BronzeColor
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SilverColor
import com.dalsatra.user.ui.theme.TextMuted

/** Chosen emblems are stored as "emblem:<idx>"; anything else is treated as a photo URL. */
const val EMBLEM_PREFIX = "emblem:"

/**
 * Positions in this list are what stored "emblem:<n>" values and name-hash indices refer to, so
 * reordering or removing entries changes the picture existing players see.
 */
val WARRIOR_AVATARS: List<Int> = listOf(
    R.drawable.av_hood, R.drawable.av_silver, R.drawable.av_demon,
    R.drawable.av_male, R.drawable.av_female, R.drawable.av_sniper
)

/**
 * An index such as -1 or 9 falls back to position 0, the hood drawable.
 */
private fun avatarRes(index: Int): Int =
    if (index in WARRIOR_AVATARS.indices) WARRIOR_AVATARS[index] else WARRIOR_AVATARS[0]

/** Renders a chosen warrior emblem. */
@Composable
fun EmblemAvatar(index: Int, size: Dp, modifier: Modifier = Modifier, circle: Boolean = false) {
    // The corner radius scales with the avatar, so 40.dp gives corners of about 11.2.dp.
    val shape = if (circle) CircleShape else RoundedCornerShape(size * 0.28f)
    Image(
        painter = painterResource(avatarRes(index)),
        contentDescription = "Avatar",
        modifier = modifier.size(size).clip(shape),
        contentScale = ContentScale.Crop
    )
}

/**
 * Shows a player's avatar: their chosen emblem or photo (Coil) if set, else
 * the warrior emblem picked from their name.
 */
@Composable
fun PlayerAvatar(
    photoUrl: String?, name: String, size: Dp,
    modifier: Modifier = Modifier, circle: Boolean = false
) {
    val shape = if (circle) CircleShape else RoundedCornerShape(size * 0.28f)
    // Math.abs(Int.MIN_VALUE) is still negative, so the let clamps that case to 0. Every other
    // hash lands in 0..5; a hash of -13 becomes 13 % 6 = 1, the silver emblem. String hashes are
    // deterministic, so a name always maps to the same emblem.
    val idx = Math.abs(name.hashCode()).let { if (it < 0) 0 else it } % WARRIOR_AVATARS.size
    when {
        // This check comes before the URL check so that a chosen emblem beats the name-derived
        // default in the else branch.
        photoUrl != null && photoUrl.startsWith(EMBLEM_PREFIX) -> {
            // A non-numeric suffix such as "emblem:x" becomes 0. A numeric but out-of-range value
            // is left for avatarRes to clamp.
            val i = photoUrl.removePrefix(EMBLEM_PREFIX).toIntOrNull() ?: 0
            EmblemAvatar(i, size, modifier, circle)
        }
        // Only http(s)/content/file URLs go to Coil.
        !photoUrl.isNullOrBlank() &&
            (photoUrl.startsWith("http://") || photoUrl.startsWith("https://")
                || photoUrl.startsWith("content://") || photoUrl.startsWith("file://")) ->
            AsyncImage(
                model = photoUrl,
                contentDescription = name,
                modifier = modifier.size(size).clip(shape),
                placeholder = painterResource(avatarRes(idx)),
                error = painterResource(avatarRes(idx)),
                contentScale = ContentScale.Crop
            )
        else -> EmblemAvatar(idx, size, modifier, circle)
    }
}

/**
 * Renders a player's "art": chosen emblem, a photo if their avatar is a URL,
 * otherwise the default hood.
 */
@Composable
fun PlayerArt(photoUrl: String?, modifier: Modifier = Modifier) {
    when {
        photoUrl != null && photoUrl.startsWith(EMBLEM_PREFIX) -> {
            val i = photoUrl.removePrefix(EMBLEM_PREFIX).toIntOrNull() ?: 0
            Image(painter = painterResource(avatarRes(i)), contentDescription = null,
                modifier = modifier, contentScale = ContentScale.Crop)
        }
        // Unlike PlayerAvatar, this branch accepts only http and https. Content and file URIs fall
        // through to the hood.
        !photoUrl.isNullOrBlank() &&
            (photoUrl.startsWith("http://") || photoUrl.startsWith("https://")) ->
            AsyncImage(model = photoUrl, contentDescription = null, modifier = modifier,
                placeholder = painterResource(R.drawable.av_hood),
                error = painterResource(R.drawable.av_hood),
                contentScale = ContentScale.Crop)
        else ->
            Image(painter = painterResource(R.drawable.av_hood), contentDescription = null,
                modifier = modifier, contentScale = ContentScale.Crop)
    }
}

// ---- Combat rank badge ----

/** One rank step: reached at [floor] kills, shown as [emoji] and [name] in [color]. */
data class CombatRank(val name: String, val emoji: String, val floor: Int, val color: Color)

/**
 * Entries must stay in ascending floor order, with a floor of 0 first, because combatRankFor takes
 * the last match. Negative kills match no entry, so last throws NoSuchElementException.
 */
val COMBAT_RANKS = listOf(
    CombatRank("Rookie", "🔰", 0, TextMuted),
    CombatRank("Fighter", "⚔️", 25, BronzeColor),
    CombatRank("Elite", "🎖️", 50, SilverColor),
    CombatRank("Veteran", "🛡️", 100, NeonCyan),
    CombatRank("Master", "👑", 250, GoldColor),
    CombatRank("Legend", "🔥", 500, NeonViolet),
    CombatRank("Immortal", "💎", 1000, NeonPink)
)

/**
 * With 120 kills, the floors 0, 25, 50 and 100 all match, so the last of them gives Veteran.
 */
fun combatRankFor(kills: Int): CombatRank =
    COMBAT_RANKS.last { kills >= it.floor }

/** Small colored rank badge for a player's kills, e.g. "Fighter". */
@Composable
fun CombatBadge(kills: Int, modifier: Modifier = Modifier, showName: Boolean = false) {
    val rank = combatRankFor(kills)
    // RoundedCornerShape(50) means 50 percent corners, which makes a pill. The fill and the border
    // use the same rank color at different alphas.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(rank.color.copy(alpha = 0.18f))
            .border(1.dp, rank.color.copy(alpha = 0.5f), RoundedCornerShape(50))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Text(rank.emoji, fontSize = 11.sp)
        // By default the badge shows only the emoji, and the name appears only when showName is
        // set.
        if (showName) {
            Text(
                rank.name.uppercase(),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = rank.color, fontSize = 9.sp, fontWeight = FontWeight.Black
                )
            )
        }
    }
}
