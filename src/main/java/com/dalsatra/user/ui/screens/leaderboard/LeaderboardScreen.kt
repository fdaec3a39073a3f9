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
import com.dalsatra.user.viewmodel.TaskViewModel

@Composable
fun LeaderboardScreen(
    navController: NavController,
    viewModel: TaskViewModel = hiltViewModel()
) {
    val leaderboard by viewModel.leaderboard.collectAsState()
    val myUid = viewModel.myUid
    var selectedTab by remember { mutableStateOf(0) }
    val theme = LocalAppTheme.current

    Scaffold(
        bottomBar = { DalsatraBottomBar(navController) },
        containerColor = theme.background
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The 100.dp bottom padding lets the last rows scroll clear of the row pinned over the
            // list.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 100.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Content: Header -> Tabs -> Leaderboard (podium + rest)
                item { LeaderboardHeader() }
                item { LeaderboardTabs(theme, selectedTab) { selectedTab = it } }

                // Tab 1 shows only the loading item, and the pinned row below is hidden too.
                if (selectedTab == 1) {
                    item { LeaderboardLoading(theme) }
                } else {
                    // The podium needs three entries; with fewer, every entry gets a plain row
                    // ranked from 1.
                    if (leaderboard.size >= 3) {
                        // Podium
                        item { LeaderboardPodium(leaderboard) }
                        item { LeaderboardPodiumCaption(theme) }

                        // Ranks 4+
                        val remaining = leaderboard.drop(3)
                        // Index 0 of remaining is the fourth entry, so ranks continue after the
                        // podium: with 10 entries, these rows show ranks 4 through 10.
                        itemsIndexed(remaining) { index, employee ->
                            LeaderboardRankRow(employee, index + 4, myUid)
                        }
                    } else {
                        // Fewer than 3 entries - show all without podium
                        itemsIndexed(leaderboard) { index, employee ->
                            LeaderboardRankRow(employee, index + 1, myUid)
                        }
                    }

                    // An empty list adds no rows in the branch above, so this is the only content
                    // after the tabs.
                    if (leaderboard.isEmpty()) {
                        item { LeaderboardEmptyState() }
                    }
                }
            }

            // "You" row pinned at the bottom
            leaderboard.firstOrNull { it.uid == myUid }?.let { me ->
                if (selectedTab != 1) {
                    // Shown only when the current uid appears among the leaderboard entries.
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
