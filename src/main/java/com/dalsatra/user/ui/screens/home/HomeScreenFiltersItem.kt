package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.RasenganCyan
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary

/**
 * The LazyItemScope receiver means this is called from inside a lazy list item. All three filters
 * are hoisted MutableState that the caller owns and reads.
 */
@Composable
fun LazyItemScope.HomeScreenFiltersItem(
    theme: ThemeState,
    searchQuery: MutableState<String>,
    gameFilter: MutableState<String>,
    modeFilter: MutableState<String>
) {

    val searchShape = if (theme.isNaruto) CutCornerShape(10.dp) else RoundedCornerShape(14.dp)
    val filterShape = if (theme.isNaruto) CutCornerShape(8.dp) else RoundedCornerShape(20.dp)

    val gameFilterItems = if (theme.isNaruto) listOf(
        "All" to ("🍃" to "All Arenas"),
        "Free Fire" to ("🔥" to "Ninja Clan"),
        "BGMI" to ("🎯" to "Shinobi Ops")
    ) else listOf(
        "All" to ("🎮" to "All"),
        "Free Fire" to ("🔥" to "Free Fire"),
        "BGMI" to ("🎯" to "BGMI")
    )

    val modeFilterItems = if (theme.isNaruto) listOf(
        "All" to "All",
        "Solo" to "Solo (Lone Wolf)",
        "Duo" to "Duo (Shadows)",
        "Squad" to "Squad (Team 7)"
    ) else listOf(
        "All" to "All",
        "Solo" to "Solo",
        "Duo" to "Duo",
        "Squad" to "Squad"
    )

    // ── Search + Filters ──────────────────────────────────────────
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = {
                Text(
                    if (theme.isNaruto) "🔍 Search jutsu, clans..." else "🔍 Search matches, managers...",
                    color = TextSecondary)
            },
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null,
                    tint = if (theme.isNaruto) ChakraOrange else NeonViolet)
            },
            singleLine = true,
            shape = searchShape,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = TextPrimary,
                unfocusedTextColor = TextPrimary,
                focusedContainerColor = theme.card,
                unfocusedContainerColor = theme.card,
                focusedBorderColor = if (theme.isNaruto) ChakraOrange else NeonViolet,
                unfocusedBorderColor = theme.border,
                cursorColor = if (theme.isNaruto) ChakraOrange else NeonViolet,
            )
        )

        // Game filter
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The first value of each pair is what gets written to gameFilter and compared against
            // it; only the emoji and label change with the theme, so switching themes keeps the
            // current selection. A gameFilter value matching no key leaves every chip unselected.
            gameFilterItems.forEach { (gameKey, labels) ->
                val (emoji, buttonLabel) = labels
                val isSelected = gameFilter.value == gameKey
                val activeColor = if (theme.isNaruto) ChakraOrange else NeonOrange
                // A selected chip is filled with its active colour at 18% alpha and outlined at
                // full strength. Unselected chips use the theme card and border colours.
                Surface(
                    modifier = Modifier
                        .border(1.dp, if (isSelected) activeColor else theme.border, filterShape)
                        .clickable { gameFilter.value = gameKey },
                    shape = filterShape,
                    color = if (isSelected) activeColor.copy(alpha = 0.18f) else theme.card
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(emoji, style = MaterialTheme.typography.labelSmall)
                        // This row does not scroll, so a label that runs out of width is cut to
                        // one line with an ellipsis.
                        Text(buttonLabel, style = MaterialTheme.typography.labelSmall,
                            color = if (isSelected) activeColor else TextPrimary,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }

        // Mode filter, scrollable horizontally
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Modes follow the same rule: modeKey is stored, label is display only. The Naruto
            // labels are longer, which is why this row scrolls horizontally.
            modeFilterItems.forEach { (modeKey, label) ->
                val isSelected = modeFilter.value == modeKey
                // Mode chips use a different accent from game chips so the two selected states can
                // be told apart.
                val activeColor = if (theme.isNaruto) RasenganCyan else NeonViolet
                Surface(
                    modifier = Modifier
                        .border(1.dp, if (isSelected) activeColor else theme.border, filterShape)
                        .clickable { modeFilter.value = modeKey },
                    shape = filterShape,
                    color = if (isSelected) activeColor.copy(alpha = 0.18f) else theme.card
                ) {
                    Text(label, style = MaterialTheme.typography.labelSmall,
                        color = if (isSelected) activeColor else TextPrimary,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp))
                }
            }
        }
    }
}
