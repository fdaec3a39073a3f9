package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

import com.dalsatra.user.data.model.BannerItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
internal class BannerAutoScroll(
    private val bannerPager: PagerState,
    private val banners: State<List<BannerItem>>
) : suspend CoroutineScope.() -> Unit {
    // Advances the banner pager every 3.5 seconds, wrapping back to the first page.
    override suspend fun invoke(p1: CoroutineScope) {
        // This loop only ends when the coroutine is cancelled; delay is where cancellation takes
        // effect.
        while (true) {
            delay(3500)
            // The banner list must be non-empty here, since % 0 throws. With 4 banners, page 3
            // wraps to 0.
            val next = (bannerPager.currentPage + 1) % banners.value.size
            bannerPager.animateScrollToPage(next)
        }
    }
}
