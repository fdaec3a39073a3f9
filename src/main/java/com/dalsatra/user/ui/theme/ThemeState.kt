package com.dalsatra.user.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Every field has a default, so ThemeState() alone builds a complete state with isNaruto set to
 * true.
 */
data class ThemeState(
    val isNaruto  : Boolean = true,
    val primary   : Color   = chakraOrange,
    val secondary : Color   = rasenganCyan,
    val accent    : Color   = sharinganRed,
    val gold      : Color   = sageGold,
    val background: Color   = shinobiDark,
    val card      : Color   = shinobiCard,
    val border    : Color   = shinobiBorder,
    val glow      : Color   = glowChakra,
)
