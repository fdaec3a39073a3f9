/*
 * Immutable bundle of theme colors plus an isNaruto flag; the defaults come from named palette
 * colors, and copy() gives a variant with only chosen fields changed.
 */
package com.dalsatra.user.ui.theme

import androidx.compose.ui.graphics.Color

data class ThemeState(
    val isNaruto  : Boolean = true,
    val primary   : Color   = ChakraOrange,
    val secondary : Color   = RasenganCyan,
    val accent    : Color   = SharinganRed,
    val gold      : Color   = SageGold,
    val background: Color   = ShinobiDark,
    val card      : Color   = ShinobiCard,
    val border    : Color   = ShinobiBorder,
    val glow      : Color   = GlowChakra,
)
