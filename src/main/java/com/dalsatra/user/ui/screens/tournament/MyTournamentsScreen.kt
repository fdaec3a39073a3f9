/*
 * Renders the user's tournament entries from the view model as cards split across three status
 * tabs, and opens a tournament's detail screen when its card is tapped. The `list` and `loading`
 * flows are collected as Compose state, and the selected tab index lives in remembered local
 * state. Each recomposition re-filters the list for the current tab. The body then shows exactly
 * one of a spinner, an empty message or the card list, in that order of precedence. The theme's
 * `isNaruto` flag switches labels, emoji, accent colors and corner radii throughout, without
 * changing which entries appear.
 */
package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.components.DalsatraBottomBar
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.EmptyState
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.toRupeesShort
import com.dalsatra.user.viewmodel.MyTournamentsViewModel

/**
 * `viewModel` defaults to a Hilt-provided instance, and callers or previews can pass their own.
 * All data comes from its two flows; nothing here writes back to it.
 */
@Composable
fun MyTournamentsScreen(
    navController: NavController,
    viewModel: MyTournamentsViewModel = hiltViewModel()
) {
    // `collectAsState` recomposes the screen whenever either flow emits. `list` and `loading` are
    // read independently, so a new list can arrive while `loading` is still true.
    val list by viewModel.list.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val theme = LocalAppTheme.current

    // The order of these labels must match the index branches in the `when` below. Index 0 is
    // upcoming, 1 is ongoing and 2 is history, in both themes.
    val tabs = if (theme.isNaruto) listOf("Upcoming ⏳", "Live Clashes 🔴", "Battle History 📜") else listOf("Upcoming", "Live 🔴", "Completed")
    // The tab starts at 0 (Upcoming). It is kept only while this composable stays in composition,
    // because it uses `remember` rather than a saveable state.
    val tabState = remember { mutableIntStateOf(0) }

    // The filter is recomputed on every recomposition. Index 2 falls to `else`, so completed and
    // cancelled entries share the history tab. A status outside these four strings appears in no
    // tab. For example, with statuses [upcoming, ongoing, cancelled] and tab 2 selected, only the
    // cancelled entry shows.
    val filtered = when (tabState.intValue) {
        0 -> list.filter { it.status == "upcoming" }
        1 -> list.filter { it.status == "ongoing" }
        else -> list.filter { it.status == "completed" || it.status == "cancelled" }
    }

    // The top bar's back action pops the navigation stack. The scaffold's inner padding is applied
    // to the Column so content clears both bars.
    Scaffold(
        topBar = {
            DalsatraTopBar(
                title = if (theme.isNaruto) "⚔️ Shinobi Battles" else "My Tournaments",
                onBack = { navController.popBackStack() }
            )
        },
        bottomBar = { DalsatraBottomBar(navController = navController) },
        containerColor = theme.background
    ) { pad ->
        Column(modifier = Modifier.fillMaxSize().padding(pad)) {
            // `selectedTabIndex` positions the indicator. Each `Tab`'s text color repeats the same
            // accent choice for the selected index and grey for the others.
            TabRow(
                selectedTabIndex = tabState.intValue,
                containerColor = theme.background,
                contentColor = if (theme.isNaruto) ChakraOrange else NeonViolet,
                tabs = {
                    tabs.forEachIndexed { i, label ->
                        Tab(
                            selected = tabState.intValue == i,
                            onClick = { tabState.intValue = i },
                            text = {
                                Text(label, fontWeight = FontWeight.SemiBold, fontSize = 12.sp,
                                    color = if (tabState.intValue == i)
                                        (if (theme.isNaruto) ChakraOrange else NeonViolet)
                                    else
                                        TextSecondary)
                            }
                        )
                    }
                }
            )

            // `loading` is checked before `filtered`, so a spinner hides any entries already
            // loaded while a load is running.
            if (loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = if (theme.isNaruto) ChakraOrange else NeonViolet)
                }
                // `return@Column` leaves only the Column's content lambda. The tab row above stays
                // visible and tappable.
                return@Column
            }

            // Emptiness is judged on the current tab's filtered list, not the whole list. One tab
            // can show this message while another shows cards.
            if (filtered.isEmpty()) {
                EmptyState(
                    emoji = if (theme.isNaruto) "⚔️" else "🎯",
                    title = if (theme.isNaruto) "No Shinobi Battles" else "No tournaments",
                    subtitle = if (theme.isNaruto)
                        "Tournaments and clan battles you enter will appear here."
                    else
                        "Tournaments you've joined will appear here."
                )
                return@Column
            }

            LazyColumn(
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying by `tid` keeps each item's remembered colors and labels attached to that
                // entry across reorders. LazyColumn requires these keys to be unique, so
                // `filtered` must not hold two entries with the same `tid`.
                items(filtered, key = { it.tid }) { tEntry ->
                    // parseColor throws on a malformed or empty gameColor string, so the card
                    // falls back to the primary text color. The value is cached in this
                    // item's slot (keyed by tid) and recomputed when the theme changes.
                    val tColor = remember(theme) { try { Color(android.graphics.Color.parseColor(tEntry.gameColor)) } catch (e: Exception) { TextPrimary } }
                    // The accent depends only on the theme: orange for Naruto, otherwise a fixed
                    // violet. It colors the upcoming badge and the mode label.
                    val accentColor = remember(theme) { if (theme.isNaruto) ChakraOrange else Color(0xFF7C3AED) }
                    // tColor is a key because the ongoing badge uses the game color in the Naruto
                    // theme; the solo (non-Naruto) theme shows it green.
                    val statusColor = remember(theme, tEntry.status, tColor) {
                        // A status outside the four known strings gets a grey badge. For example,
                        // "ongoing" under the non-Naruto theme is green, and under Naruto takes
                        // the game's color.
                        when (tEntry.status) {
                            "ongoing" -> if (!theme.isNaruto) NeonGreen else tColor
                            "upcoming" -> accentColor
                            "completed" -> TextSecondary
                            "cancelled" -> StatusLive
                            else -> TextSecondary
                        }
                    }
                    // The label does not use `tColor`, so it is keyed only on theme and status.
                    // Any unknown status is shown as its raw string.
                    val statusLabel = remember(theme, tEntry.status) {
                        when (tEntry.status) {
                            "ongoing" -> if (theme.isNaruto) "⚔ LIVE" else "🔴 LIVE"
                            "upcoming" -> if (theme.isNaruto) "⏳ SOON" else "UPCOMING"
                            "completed" -> if (theme.isNaruto) "📜 DONE" else "COMPLETED"
                            "cancelled" -> if (theme.isNaruto) "💤 KIA" else "CANCELLED"
                            else -> tEntry.status
                        }
                    }

                    // Tapping a card pushes the detail route built from `tid` on top of this
                    // screen. Back returns here with the tab state intact while this screen stays
                    // composed.
                    Card(
                        onClick = { navController.navigate(Screen.TournamentDetail.createRoute(tEntry.tid)) },
                        colors = CardDefaults.cardColors(containerColor = theme.card),
                        shape = RoundedCornerShape(if (theme.isNaruto) 8.dp else 12.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // `IntrinsicSize.Min` gives the row a bounded height equal to its tallest
                        // child. The 4dp strip's `fillMaxHeight` can then stretch to the card's
                        // content height inside the lazy list.
                        Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                            // Left game-color strip
                            Box(modifier = Modifier.width(4.dp).fillMaxHeight().background(tColor))

                            // The weight lets this inner row take all width left of the strip,
                            // with the text column and the badge column pushed to opposite ends.
                            Row(
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp).weight(1f),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Weighting the text column leaves the right-hand badges at their
                                // natural width. A long title is truncated rather than squeezing
                                // the badges.
                                Column(modifier = Modifier.weight(1f)) {
                                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                        // The clan tag appears in every theme whenever
                                        // `isClanEvent` is true, always in orange.
                                        if (tEntry.isClanEvent) {
                                            Box(
                                                modifier = Modifier
                                                    .clip(RoundedCornerShape(4.dp))
                                                    .background(ChakraOrange.copy(alpha = 0.15f))
                                                    .padding(horizontal = 5.dp, vertical = 1.dp)
                                            ) {
                                                Text("🏯 CLAN", color = ChakraOrange, fontSize = 7.sp, fontWeight = FontWeight.Bold)
                                            }
                                        }
                                        // The title is limited to one line with an ellipsis, so
                                        // every card keeps the same text height regardless of
                                        // title length.
                                        Text(tEntry.title, color = TextPrimary, fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                    }
                                    Spacer(Modifier.height(4.dp))
                                    // The game name is tinted with the same parsed color as the
                                    // left strip, or primary text when parsing failed.
                                    Text("${tEntry.game}", color = tColor, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                                    Spacer(Modifier.height(4.dp))
                                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                        Text(if (theme.isNaruto) "⚔️" else "👥", fontSize = 9.sp)
                                        // Slots print as stored, for example "45/100", with no
                                        // clamping when `filledSlots` exceeds `totalSlots`.
                                        Text("${tEntry.filledSlots}/${tEntry.totalSlots}", color = TextSecondary, fontSize = 10.sp)
                                        Text("•", color = TextSecondary, fontSize = 10.sp)
                                        // The Naruto theme reads "Jutsu Skirmish"; the solo
                                        // (non-Naruto) theme reads "Kills Based".
                                        Text(if (!theme.isNaruto) "Kills Based" else "Jutsu Skirmish", color = accentColor, fontSize = 10.sp)
                                    }
                                }
                                // This fixed gap keeps the badges from touching the text column
                                // when the title fills its width.
                                Spacer(Modifier.width(10.dp))
                                // End alignment right-aligns the status, fee and prize lines
                                // against each other, whatever their differing widths.
                                Column(horizontalAlignment = Alignment.End) {
                                    // Status badge
                                    Box(
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(4.dp))
                                            .background(statusColor.copy(alpha = 0.12f))
                                            .padding(horizontal = 7.dp, vertical = 3.dp)
                                    ) {
                                        // The badge background is the status color at 12% alpha,
                                        // behind text in the full status color.
                                        Text(statusLabel, color = statusColor, fontSize = 8.sp, fontWeight = FontWeight.Bold)
                                    }
                                    // Fee
                                    if (tEntry.entryFee > 0) {
                                        // The fee chip is shown only when `entryFee` is above
                                        // zero, so free entries show no fee line at all.
                                        Spacer(Modifier.height(5.dp))
                                        Box(
                                            modifier = Modifier
                                                .clip(RoundedCornerShape(4.dp))
                                                .background(theme.gold.copy(alpha = 0.12f))
                                                .padding(horizontal = 6.dp, vertical = 2.dp)
                                        ) {
                                            // `toInt` drops any fractional part of the fee, so a
                                            // fee of 49.9 would read "₹49".
                                            Text("₹${tEntry.entryFee.toInt()}", color = theme.gold, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
                                        }
                                    }
                                    // Prize indicator
                                    if (tEntry.prizePool > 0) {
                                        // A zero prize pool hides this line entirely. The Naruto
                                        // theme prints the pool amount, while other themes show a
                                        // generic label.
                                        Spacer(Modifier.height(3.dp))
                                        // The prize text is colored with `GoldColor` outside the
                                        // Naruto theme, while the fee chip above uses the theme's
                                        // own `gold`.
                                        Text(
                                            if (theme.isNaruto) "🏆 ${tEntry.prizePool.toRupeesShort()}" else "🏆 Prizes",
                                            color = if (theme.isNaruto) ChakraOrange else GoldColor,
                                            fontSize = 8.sp, fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
