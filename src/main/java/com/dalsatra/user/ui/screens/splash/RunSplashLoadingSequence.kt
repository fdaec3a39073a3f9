package com.dalsatra.user.ui.screens.splash

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Runs about 2.4 s (600+700+700+400 ms); cancellation stops it at whichever step is reached.
 */
suspend fun runSplashLoadingSequence(
    loadingProgress: MutableFloatState,
    loadingStatusText: MutableState<String>
) {
    delay(600)
    loadingProgress.floatValue = 0.60f
    loadingStatusText.value = "Syncing Ninja Wallet & Banners..."

    delay(700)
    loadingProgress.floatValue = 0.85f
    loadingStatusText.value = "Summoning Live Tournaments..."

    delay(700)
    loadingProgress.floatValue = 1.0f
    loadingStatusText.value = "Shinobi Arena Ready!"

    // Keeps the completed bar visible briefly before returning.
    delay(400)
}
