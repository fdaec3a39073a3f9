package com.dalsatra.user.ui.screens.onboarding

import androidx.compose.ui.graphics.Color

/**
 * characterRes is null when a page has no character image; isGamePills defaults to false.
 */
private data class OnboardPage(
    val emoji: String, val headline: String, val accentWord: String,
    val subtitle: String, val accent: Color,
    val characterRes: Int? = null,   // optional character image resource
    val isGamePills: Boolean = false
)
