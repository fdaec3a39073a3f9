package com.dalsatra.user.ui.screens.profile

import androidx.compose.ui.graphics.Color

/**
 * Rank tier with two display names, Int floor and span, and a color.
 */
internal data class RankTier(val name: String, val shinobiName: String, val floor: Int, val span: Int, val color: Color)
