package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dalsatra.user.R
import com.dalsatra.user.ui.theme.ThemeState

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the theme, coroutine scope and list state only to pass them to each ModeItem card.
 */
internal class HomeModesRow(
    private val theme: ThemeState,
    private val scope: CoroutineScope,
    private val listState: LazyListState
) {
    /**
     * Declared on LazyItemScope, so this row can only be invoked inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            text = if (theme.isNaruto) "🍃 Legendary Shinobi Modes" else "Popular in Free Fire",
            modifier = Modifier.padding(start = 16.dp, top = 14.dp, bottom = 10.dp),
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Each Triple is title, subtitle and drawable. Both branches key off the same
            // theme.isNaruto check as the heading, so heading and cards always match.
            val modes = if (theme.isNaruto) {
                listOf(
                    Triple("SHINOBI ROYALE", "Solo / Squad", R.drawable.naruto_hero),
                    Triple("CLAN CLASH", "5v5 Battles", R.drawable.sasuke_hero),
                    Triple("SHADOW DUEL", "1v1 Ninja Arena", R.drawable.hokage_hero),
                    Triple("SECRET JUTSU", "Custom Chamber", R.drawable.anime_battle_clash)
                )
            } else {
                listOf(
                    Triple("BATTLE ROYALE", "Solo / Squad", R.drawable.av_hood),
                    Triple("CLASH SQUAD", "5v5", R.drawable.av_silver),
                    Triple("LONE WOLF", "1v1", R.drawable.av_sniper),
                    Triple("CUSTOM", "Room", R.drawable.av_demon)
                )
            }
            // The card count comes from modes.size, so adding a Triple adds a card. ModeItem gets
            // the whole list plus its index.
            items(modes.size) { idx ->
                ModeItem(idx, modes, theme, scope, listState)
            }
        }
    }
}
