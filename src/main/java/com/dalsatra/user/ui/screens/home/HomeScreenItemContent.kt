package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalsatra.user.ui.navigation.Screen
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.utils.toRupeesShort

/**
 * Builds the quick stats row for one home list item. It holds State objects rather than plain
 * values, so each .value read inside invoke ties recomposition to that state and shows fresh
 * counts and balances without rebuilding this class.
 */
class HomeScreenItemContent(
    private val theme: com.dalsatra.user.ui.theme.ThemeState,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val listState: androidx.compose.foundation.lazy.LazyListState,
    private val navController: androidx.navigation.NavController,
    private val upcomingTournaments: androidx.compose.runtime.State<List<com.dalsatra.user.data.model.Tournament>>,
    private val ongoingTournaments: androidx.compose.runtime.State<List<com.dalsatra.user.data.model.Tournament>>,
    private val coinsBalance: androidx.compose.runtime.State<Long>,
    private val walletBalance: androidx.compose.runtime.State<Double>
) {
    /**
     * Must be called inside a Row's content, because every card's Modifier.weight(1f) needs
     * RowScope. The four equal weights split the width left after three 9dp gaps into four equal
     * cards.
     */
    @androidx.compose.runtime.Composable
    operator fun invoke(itemScope: androidx.compose.foundation.lazy.LazyItemScope) {

                            // ── Quick Stats Row ───────────────────────────────────────────────
                            Row(
                                modifier = Modifier
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(9.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Both branches must keep the same four cards in the same order,
                                // with the same click targets. Only the labels, the colours and
                                // isNarutoTheme differ, so a change to one branch belongs in the
                                // other too.
                                if (theme.isNaruto) {
                                    // ── Konoha-themed stats ────────────────────────────
                                    QuickStatCard(
                                        emoji         = "🏆",
                                        title         = "Shinobi Arena",
                                        value         = "${upcomingTournaments.value.size + ongoingTournaments.value.size}",
                                        subtitle      = "Live & Upcoming",
                                        modifier      = Modifier.weight(1f).clickable {
                                                // Click lambdas are not suspend contexts, so the
                                                // scope is passed along with the list state to
                                                // scroll from here. The first two cards share this
                                                // target.
                                                scrollToTournaments(scope, listState)
                                        },
                                        valueColor    = ChakraOrange,
                                        isNarutoTheme = true
                                    )
                                    // Ongoing tournaments are counted here and also in the first
                                    // card's total. With 3 upcoming and 2 ongoing, the cards read
                                    // "5" and "2".
                                    QuickStatCard(
                                        emoji         = "📡",
                                        title         = "Live Clashes",
                                        value         = "${ongoingTournaments.value.size}",
                                        subtitle      = "Join & Play",
                                        modifier      = Modifier.weight(1f).clickable {
                                                scrollToTournaments(scope, listState)
                                        },
                                        valueColor    = StatusLive,
                                        isNarutoTheme = true
                                    )
                                    // The Long coin balance is shown raw by string interpolation.
                                    // Only the wallet balance goes through toRupeesShort.
                                    QuickStatCard(
                                        emoji         = "🪙",
                                        title         = "Ninja Coins",
                                        value         = "${coinsBalance.value}",
                                        subtitle      = "Earn & Redeem",
                                        modifier      = Modifier.weight(1f).clickable {
                                                // Route strings come from Screen, so both theme
                                                // branches reach the same destinations.
                                                navController.navigate(Screen.Tasks.route)
                                        },
                                        valueColor    = SageGold,
                                        isNarutoTheme = true
                                    )
                                    QuickStatCard(
                                        emoji         = "💰",
                                        title         = "Ryo Balance",
                                        value         = walletBalance.value.toRupeesShort(),
                                        subtitle      = "Add Ryo",
                                        modifier      = Modifier.weight(1f).clickable {
                                                navController.navigate(Screen.AddMoney.route)
                                        },
                                        valueColor    = RasenganCyan,
                                        isNarutoTheme = true
                                    )
                                } else {
                                    // ── Default stats ──────────────────────────────────
                                    QuickStatCard(
                                        emoji         = "🏆",
                                        title         = "Tournaments",
                                        value         = "${upcomingTournaments.value.size + ongoingTournaments.value.size}",
                                        subtitle      = "Live & Upcoming",
                                        modifier      = Modifier.weight(1f).clickable {
                                                // Same scroll target as the themed branch, so
                                                // switching themes does not change where a tap
                                                // lands.
                                                scrollToTournaments(scope, listState)
                                        },
                                        valueColor    = NeonViolet
                                    )
                                    QuickStatCard(
                                        emoji         = "📡",
                                        title         = "Live Now",
                                        value         = "${ongoingTournaments.value.size}",
                                        subtitle      = "Join & Play",
                                        modifier      = Modifier.weight(1f).clickable {
                                                scrollToTournaments(scope, listState)
                                        },
                                        valueColor    = StatusLive
                                    )
                                    QuickStatCard(
                                        emoji         = "🪙",
                                        title         = "Coins",
                                        value         = "${coinsBalance.value}",
                                        subtitle      = "Earn & Redeem",
                                        modifier      = Modifier.weight(1f).clickable {
                                                navController.navigate(Screen.Tasks.route)
                                        },
                                        valueColor    = GoldColor
                                    )
                                    // A Double balance is shortened for display by toRupeesShort.
                                    // Tapping the card goes to adding money, not to a balance
                                    // view.
                                    QuickStatCard(
                                        emoji         = "💰",
                                        title         = "Balance",
                                        value         = walletBalance.value.toRupeesShort(),
                                        subtitle      = "Add Money",
                                        modifier      = Modifier.weight(1f).clickable {
                                                navController.navigate(Screen.AddMoney.route)
                                        },
                                        valueColor    = NeonGreen
                                    )
                                }
                            }}}
