/*
 * Shows a ranked leaderboard with Jetpack Compose. LeaderboardScreen collects the entry list from
 * TaskViewModel and lays it out in one LazyColumn: a hero header, a month-end countdown, two tabs,
 * and then either a placeholder or a podium followed by numbered rows. Every helper reads
 * LocalAppTheme and uses isNaruto to choose its shapes, colours and wording. The selected tab is
 * plain remembered state in the screen. The current player is found by comparing each entry's uid
 * with viewModel.myUid. A match highlights that player's row and pins a YouRow over the bottom of
 * the list.
 */
package com.dalsatra.user.ui.screens.leaderboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.LeaderboardEntry
import com.dalsatra.user.ui.components.DalsatraBottomBar
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.ui.theme.SilverColor
import com.dalsatra.user.ui.theme.BronzeColor
import com.dalsatra.user.ui.components.EmptyState
import androidx.compose.material3.CircularProgressIndicator
import com.dalsatra.user.viewmodel.TaskViewModel
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalsatra.user.R
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.TextSecondary
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.draw.clip
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import androidx.compose.ui.text.style.TextAlign
import com.dalsatra.user.ui.components.chakraClickable
import androidx.compose.ui.unit.Dp
import com.dalsatra.user.ui.components.CreatorBadge
import com.dalsatra.user.ui.components.PlayerArt
import com.dalsatra.user.utils.toRupees
import com.dalsatra.user.ui.components.CombatBadge
import com.dalsatra.user.ui.components.PlayerAvatar
import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.NeonCyan
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.shadow
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.SharinganRed

/**
 * Entry composable for the screen. The list order from the view model is used as the ranking as
 * given, and nothing here sorts it. The position shown on each row comes from the entry's index,
 * while the pinned YouRow shows the entry's own rank field.
 */
@Composable
fun LeaderboardScreen(
    navController: NavController,
    viewModel: TaskViewModel = hiltViewModel()
) {
    // collectAsState recomposes the whole screen on each new emission. Index 0 of the list is
    // treated as first place, both by the podium and by the row numbering.
    val leaderboard by viewModel.leaderboard.collectAsState()
    // Compared by equality against entry.uid, both for highlighting rows and for finding the
    // pinned row. If no entry matches, nothing is highlighted and YouRow is not drawn.
    val myUid = viewModel.myUid
    // Holds 0 or 1, matching the label indices in LeaderboardTabs. It uses remember rather than
    // rememberSaveable, so it goes back to 0 whenever this composable re-enters composition.
    var selectedTab by remember { mutableStateOf(0) }
    val theme = LocalAppTheme.current

    Scaffold(
        bottomBar = { DalsatraBottomBar(navController) },
        containerColor = theme.background
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The 100.dp bottom content padding lets the last rows scroll clear of the YouRow,
            // which is overlaid at BottomCenter of the same Box.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 100.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Content: Header -> Season bar -> Tabs -> Leaderboard (podium + rest)
                item { LeaderboardHeader() }
                // The horizontal padding is applied by this wrapper, because SeasonBar itself only
                // fills the width it is given.
                item { Box(Modifier.padding(horizontal = 16.dp)) { SeasonBar() } }
                // The callback writes the tapped index back into selectedTab. That triggers a
                // recomposition, which picks the branch below.
                item { LeaderboardTabs(theme, selectedTab) { selectedTab = it } }

                // Tab 1 never shows the collected entries. It shows only the spinner placeholder,
                // and the pinned YouRow is also suppressed for this tab further down.
                if (selectedTab == 1) {
                    item { LeaderboardLoading(theme) }
                } else {
                    // The podium reads entries[0], [1] and [2] directly, so it needs at least
                    // three entries. With exactly three, remaining is empty and only the podium
                    // and caption appear.
                    if (leaderboard.size >= 3) {
                        // Podium
                        item { LeaderboardPodium(leaderboard) }
                        item { LeaderboardPodiumCaption(theme) }

                        // Ranks 4+
                        val remaining = leaderboard.drop(3)
                        // index counts from zero within the list after the first three are
                        // dropped. Adding 4 gives the overall position: remaining[0], which is
                        // overall index 3, shows as 4.
                        itemsIndexed(remaining) { index, entry ->
                            Box(Modifier.padding(horizontal = 16.dp)) {
                                // isMe is true only for the entry whose uid equals myUid. That
                                // flag switches LeaderRow to its highlighted colours and adds the
                                // "(You)" suffix.
                                LeaderRow(entry, index + 4, entry.uid == myUid)
                            }
                        }
                    } else {
                        // Fewer than 3 entries - show all without podium
                        itemsIndexed(leaderboard) { index, entry ->
                            Box(Modifier.padding(horizontal = 16.dp)) {
                                // Without a podium, numbering starts at 1. With two entries, the
                                // rows show 1 and 2.
                                LeaderRow(entry, index + 1, entry.uid == myUid)
                            }
                        }
                    }

                    // An empty list takes the else branch above, which emits zero rows. This
                    // empty-state item is then the only content below the tabs.
                    if (leaderboard.isEmpty()) {
                        item { LeaderboardEmptyState() }
                    }
                }
            }

            // "You" row pinned at the bottom
            leaderboard.firstOrNull { it.uid == myUid }?.let { me ->
                if (selectedTab != 1) {
                    // Declared after the LazyColumn in the same Box, so it is drawn on top of the
                    // list. The caller's modifier aligns it to the bottom centre and pads it
                    // 12.dp.
                    YouRow(
                        entry = me,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(12.dp)
                    )
                }
            }
        }
    }
}

// Hero banner with gradients, the title badge, the headline and the subtitle row.
@Composable
private fun LeaderboardHeader() {
    // Read at composition, so a theme change recomposes the header with the other image and texts.
    val t = LocalAppTheme.current
    val isNaruto = t.isNaruto
    val heroRes  = if (isNaruto) R.drawable.shinobi_leaderboard_hero else R.drawable.hero_solo

    // Box children are stacked in declaration order. The cropped image sits at the bottom, each
    // gradient darkens everything drawn before it, and the text column is drawn last on top. The
    // 210.dp height is fixed, so the image is cropped to fit.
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
            // The Naruto shape cuts only the top-start and bottom-end corners. The other theme
            // rounds all four corners.
            val badgeShape = if (isNaruto)
                CutCornerShape(topStart = 6.dp, bottomEnd = 6.dp)
            else RoundedCornerShape(8.dp)

            // The fill is the badge colour at 20% alpha and the border is the same colour at full
            // strength, so the label reads as an outlined tint.
            Surface(
                modifier = Modifier.padding(bottom = 6.dp),
                shape    = badgeShape,
                color    = badgeColor.copy(alpha = 0.20f),
                border   = BorderStroke(1.dp, badgeColor)
            ) {
                // The text colour comes from the same badgeColor, so text, fill and border change
                // together with the theme.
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
                // Two Text calls in one Row let the second half of the subtitle use its own colour
                // and a black weight.
                Text(
                    text  = if (isNaruto) "Climb the ninja ranks. " else "Compete. Climb. ",
                    style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary)
                )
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

// ─── Season Status Bar ────────────────────────────────────────────────────────

@Composable
private fun SeasonBar() {
    val theme = LocalAppTheme.current
    // Created once per entry into composition. monthYear below is also remembered without keys, so
    // the month label keeps its first value for as long as the bar stays composed.
    val cal = remember { Calendar.getInstance() }
    // Locale.ENGLISH keeps the month name in English whatever the device locale. The pattern gives
    // the full month name followed by a four-digit year.
    val monthYear = remember { SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(cal.time) }

    // Moves a fresh Calendar to the last day of the current month at 23:59:59 in the default time
    // zone. The millisecond field is left as it was. Example: in a 30-day month, the day is set to
    // 30.
    val endOfMonth = remember {
        val c = Calendar.getInstance()
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH))
        c.set(Calendar.HOUR_OF_DAY, 23); c.set(Calendar.MINUTE, 59); c.set(Calendar.SECOND, 59)
        c.timeInMillis
    }
    
    // Drives the countdown. Each write from the loop below recomposes this bar only where now is
    // read.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, so the loop starts once when SeasonBar enters composition. It is cancelled
    // when SeasonBar leaves, which also ends the infinite while through the cancellable delay.
    LaunchedEffect(Unit) {
        while (true) {
            now = System.currentTimeMillis()
            delay(1000)
        }
    }
    
    // Milliseconds left until the month-end instant computed above. This becomes negative once
    // that instant has passed.
    val diffMillis = endOfMonth - now
    // Integer division drops the leftover milliseconds. coerceAtLeast(0) makes the countdown stop
    // at all zeros instead of showing negative values.
    val diffSecs = (diffMillis / 1000).coerceAtLeast(0L)
    // Splits the seconds into units. Example: 90061 seconds gives 1 day (86400 s), then 3661 s,
    // which is 1 hour, then 61 s, which is 1 minute and 1 second.
    val days = diffSecs / 86400
    val hours = (diffSecs % 86400) / 3600
    val mins = (diffSecs % 3600) / 60
    val secs = (diffSecs % 60)

    // The dark first stop is the same for every recomposition within a theme. Only the second stop
    // comes from the theme's card colour in the Naruto branch.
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
    
    // The border alpha differs by theme: 0.45 for the orange border, 0.3 for the violet one.
    val borderColor = if (theme.isNaruto) ChakraOrange.copy(alpha = 0.45f) else NeonViolet.copy(alpha = 0.3f)

    // The clip comes before the background so the gradient follows the shape. The border reuses
    // the same shape, and the padding comes last so the content sits inside the border.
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
        // A fixed gap between the icon and the label column. The weight(1f) column then takes the
        // remaining width, pushing the countdown to the end.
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
            // %02d pads hours, minutes and seconds to two digits, while days are not padded. For
            // 90061 seconds this reads "1D : 01H : 01M : 01S".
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

/**
 * A single selectable pill used by LeaderboardTabs. Its fill, border and text colour all depend on
 * selected plus the theme.
 */
@Composable
private fun LbTab(
    label: String, selected: Boolean,
    modifier: Modifier = Modifier, onClick: () -> Unit,
) {
    val t     = LocalAppTheme.current
    // The same cut-corner versus rounded choice used across the screen, at an 8.dp or 12.dp size.
    val shape = if (t.isNaruto) CutCornerShape(
        topStart = 8.dp, bottomEnd = 8.dp
    ) else RoundedCornerShape(12.dp)

    // The when checks are ordered. The theme-specific selected case has to come before the plain
    // selected case, or Naruto tabs would get the violet fill.
    Surface(
        shape    = shape,
        color    = when {
            selected && t.isNaruto -> ChakraOrange
            selected               -> NeonViolet
            else                   -> t.card
        },
        border   = BorderStroke(1.dp, if (selected) (if (t.isNaruto) ChakraOrange else NeonViolet) else t.border),
        modifier = modifier.chakraClickable(pressedScale = 0.90f, onClick = onClick),
    ) {
        // maxLines = 1 keeps every tab a single line high, so tabs with longer labels still line
        // up.
        Text(label,
            style     = MaterialTheme.typography.labelMedium.copy(
                color      = if (selected) Color.White else TextSecondary,
                fontWeight = FontWeight.Bold,
            ),
            textAlign = TextAlign.Center,
            maxLines  = 1,
            modifier  = Modifier.padding(vertical = 10.dp),
        )
    }
}

/**
 * Draws one podium column: a title pill over a card of the given height, showing artwork, the
 * rank, a creator badge, the name and the prize. The card's colours come only from position and
 * theme.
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
    // Each list has three colour stops, from light to dark. Any position other than 1 or 2 falls
    // into the third branch, so the podium only ever passes 1, 2 or 3.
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
    // Chosen by the same position rule as the gradient, so label and colours always match.
    val titleEmoji = when (position) {
        1 -> if (theme.isNaruto) "👑 HOKAGE" else "👑 1ST"
        2 -> if (theme.isNaruto) "⚡ SHADOW" else "🥈 2ND"
        else -> if (theme.isNaruto) "🍃 SAGE" else "🥉 3RD"
    }
    // The same shape is used both to clip and to draw the border of the card body, so the edge and
    // the border line up.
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
            // The artwork fills the card. Everything declared after it in this Box is drawn on top
            // of it.
            PlayerArt(entry.photoUrl, Modifier.matchParentSize())
            // The three stops are evenly spaced, so the upper half stays clear and the darkening
            // ramps up over the lower half, behind the name and prize.
            Box(Modifier.matchParentSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent, Color(0xF2090814)))))

            // Rank badge
            Box(
                modifier = Modifier.align(Alignment.TopStart).padding(6.dp).size(26.dp)
                    .clip(if (theme.isNaruto) CutCornerShape(topStart = 5.dp, bottomEnd = 5.dp) else RoundedCornerShape(8.dp))
                    .background(Brush.linearGradient(gradient)),
                contentAlignment = Alignment.Center,
            ) { Text("#$position", style = MaterialTheme.typography.labelSmall.copy(color = Color.Black, fontWeight = FontWeight.Black)) }

            // Shown only for creator entries, at the top-end corner opposite the rank badge.
            if (entry.isCreator) Box(Modifier.align(Alignment.TopEnd).padding(6.dp)) { CreatorBadge(size = 18.dp) }

            Column(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 6.dp, vertical = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Cuts the name to its first 10 characters, then uppercases it. For example,
                // "Shadowblade99" shows as "SHADOWBLAD".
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
                    // The coin prefix is added only in the Naruto theme. The amount text comes
                    // from the totalPrize.toRupees() call in both themes.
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

// One row of the leaderboard: position, avatar, name, rank tier, kills, wins and prize.
@Composable
private fun LeaderRow(entry: LeaderboardEntry, position: Int, isMe: Boolean) {
    // Read once and used for every themed choice in the row below.
    val theme = LocalAppTheme.current

    val shape = if (theme.isNaruto) CutCornerShape(topStart = 10.dp, bottomEnd = 10.dp)
                else RoundedCornerShape(16.dp)

    // The ordered checks give the current player a theme accent and everyone else the theme
    // border. The non-Naruto case uses the shared BorderColor instead of theme.border.
    val borderColor = when {
        isMe && theme.isNaruto -> ChakraOrange
        isMe                   -> NeonViolet
        theme.isNaruto         -> theme.border
        else                   -> BorderColor
    }

    // A tier from the displayed position: 1–10 gives ANBU, 11–50 gives JONIN, and anything higher
    // gives CHUNIN. For example, 4 is ANBU, 37 is JONIN and 51 is CHUNIN. It is only drawn in the
    // Naruto theme.
    val rankEmoji = when {
        position <= 10 -> "🗡️ ANBU"
        position <= 50 -> "🔥 JONIN"
        else           -> "📜 CHUNIN"
    }

    // Only the current player's row gets a tinted 18%-alpha fill. All other rows use the plain
    // card colour.
    val themedCardColor = when {
        isMe && theme.isNaruto -> ChakraOrange.copy(alpha = 0.18f)
        isMe                   -> NeonViolet.copy(alpha = 0.18f)
        else                   -> theme.card
    }

    // The border is 1.5.dp for the current player and 1.dp otherwise, which makes that row stand
    // out together with the tint.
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
        // This gradient is painted inside the Surface, over its fill. For the current player it
        // starts from an accent tint and fades into the card colour.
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
                    // Shows the position passed in by the screen, which is based on the index, not
                    // a rank field on the entry.
                    Text("$position", style = MaterialTheme.typography.labelSmall.copy(
                        color = if (isMe) Color.White else TextMuted, fontWeight = FontWeight.Black))
                }
            }

            Spacer(Modifier.width(10.dp))
            // The same 42.dp avatar size as in YouRow, so the pinned row lines up with the list
            // rows.
            PlayerAvatar(entry.photoUrl, entry.name, size = 42.dp)
            Spacer(Modifier.width(10.dp))

            // weight(1f) gives this column all the width left after the fixed-size items, so the
            // prize column stays at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                    // Adds " (You)" for the current player. maxLines = 1 keeps a long name on one
                    // line.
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
                    // The kill count goes to CombatBadge. The win count is written out as plain
                    // text next to it.
                    CombatBadge(entry.totalKills)
                    Text("🏆 ${entry.totalWins} wins",
                        style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, fontWeight = FontWeight.SemiBold))
                }
            }

            Column(horizontalAlignment = Alignment.End) {
                // The label under the amount also changes with the theme, between "BOUNTY" and
                // "EARNED".
                Text(
                    (if (theme.isNaruto) "🪙 " else "") + entry.totalPrize.toRupees(),
                    style = MaterialTheme.typography.titleSmall.copy(
                        color = if (theme.isNaruto) SageGold else GoldColor,
                        fontWeight = FontWeight.Black))
                Text(if (theme.isNaruto) "BOUNTY" else "EARNED",
                    style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, fontSize = 8.sp))
            }
        }
    }
}

// Highlighted row for the current player in the leaderboard screen.
// It draws the rank, avatar, name, tagline and prize inside a themed surface.
@Composable
private fun YouRow(entry: LeaderboardEntry, modifier: Modifier = Modifier) {
    // Unlike LeaderRow, this row is shown only for the current player, and its badge takes the
    // rank from the entry's data.
    val theme = LocalAppTheme.current
    val shape = if (theme.isNaruto) {
        CutCornerShape(topStart = 16.dp, bottomEnd = 16.dp)
    } else {
        RoundedCornerShape(18.dp)
    }
    val borderBrush = if (theme.isNaruto) {
        Brush.horizontalGradient(listOf(ChakraOrange, SageGold, SharinganRed))
    } else {
        Brush.horizontalGradient(listOf(NeonCyan, NeonViolet, NeonPink))
    }
    // The caller's modifier, which carries the bottom alignment and padding, is applied first. The
    // shadow and gradient border use the same shape as the Surface.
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
        // The first gradient stop is a fixed colour in both themes, so only the second stop
        // follows the theme.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.horizontalGradient(listOf(Color(0xFF261208), theme.card)))
                .padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge is clipped to its shape and then filled with the same brush as the border.
            val badgeShape = if (theme.isNaruto) CutCornerShape(topStart = 8.dp, bottomEnd = 8.dp) else CircleShape
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(badgeShape)
                    .background(borderBrush),
                contentAlignment = Alignment.Center
            ) {
                // Uses entry.rank from the data, whereas the list rows number entries by their
                // position in the list.
                Text(
                    "#${entry.rank}",
                    style = MaterialTheme.typography.labelMedium.copy(
                        color = Color.Black,
                        fontWeight = FontWeight.Black
                    )
                )
            }

            PlayerAvatar(entry.photoUrl, entry.name, size = 42.dp)

            Column(Modifier.weight(1f)) {
                // Puts the player's name inside "You (…)". maxLines = 1 keeps a long name to a
                // single line.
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
                // Paired with the amount above. Only the caption wording changes between themes.
                Text(
                    if (theme.isNaruto) "YOUR BOUNTY" else "YOUR PRIZE",
                    style = MaterialTheme.typography.labelSmall.copy(color = TextMuted, fontSize = 8.sp)
                )
            }
        }
    }
}

// ─── Tabs ─────────────────────────────────────────────────────────────────────
@Composable
private fun LeaderboardTabs(theme: ThemeState, selectedTab: Int, onSelect: (Int) -> Unit) {
    // The two tabs share the width equally, because each LbTab gets weight(1f).
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The label order sets the indices: 0 is the all-time list and 1 is the weekly tab. The
        // screen's branch on selectedTab == 1 relies on this order.
        listOf(
            if (theme.isNaruto) "🍃 Village Ranks" else "🏆 All Time",
            if (theme.isNaruto) "📜 This Week" else "📅 This Week"
        ).forEachIndexed { index, label ->
            LbTab(label, selectedTab == index, Modifier.weight(1f)) { onSelect(index) }
        }
    }
}

// Tab 1 has no rankings of its own yet, so it shows this placeholder.
@Composable
private fun LeaderboardLoading(theme: ThemeState) {
    // The indicator is indeterminate, and nothing in this screen replaces it while tab 1 stays
    // selected.
    Column(
        modifier = Modifier.fillMaxWidth().padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        CircularProgressIndicator(color = if (theme.isNaruto) ChakraOrange else NeonViolet)
        Text("Weekly rankings are being tallied…",
            style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary))
    }
}

// ─── Podium ───────────────────────────────────────────────────────────────────
// Second, first and third side by side, the winner in the middle and tallest.
@Composable
private fun LeaderboardPodium(entries: List<LeaderboardEntry>) {
    // Bottom alignment lines up the cards' lower edges. The 150, 180 and 130.dp heights then rise
    // like steps, and weight(1f) gives all three the same width.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        // Reads entries[1], [0] and [2], so the caller must pass at least three entries. The
        // screen checks this with leaderboard.size >= 3.
        PodiumCard(entries[1], 2, SilverColor, Modifier.weight(1f), 150.dp)
        PodiumCard(entries[0], 1, GoldColor, Modifier.weight(1f), 180.dp)
        PodiumCard(entries[2], 3, BronzeColor, Modifier.weight(1f), 130.dp)
    }
}

/**
 * A centred caption under the podium. Only its text changes with the theme.
 */
@Composable
private fun LeaderboardPodiumCaption(theme: ThemeState) {
    Text(
        if (theme.isNaruto) "The strongest shinobi of the season 🍃" else "Ranked by prize money, then wins",
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)
    )
}

/**
 * Shown only when the leaderboard list is empty. It passes an emoji, a title and a message to
 * EmptyState.
 */
@Composable
private fun LeaderboardEmptyState() {
    EmptyState("🏆", "No rankings yet", "Play tournaments and win to climb the leaderboard!")
}
