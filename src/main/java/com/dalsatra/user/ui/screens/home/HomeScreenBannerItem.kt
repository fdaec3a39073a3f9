package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalsatra.user.data.model.BannerItem
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.TextMuted

/**
 * Banner carousel with page indicator dots.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyItemScope.HomeScreenBannerItem(
    banners: State<List<BannerItem>>,
    theme: ThemeState
) {
    // pageCount is a lambda reading banners.value, so the page count follows the list when it
    // changes; an empty list gives zero pages.
    val bannerPager = rememberPagerState(pageCount = { banners.value.size })

    // Keyed on the pager state, so the scroll job survives recomposition and is cancelled when
    // this item leaves composition.
    LaunchedEffect(bannerPager) { bannerAutoScroll(bannerPager, banners) }

    Column(
        modifier              = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
        verticalArrangement   = Arrangement.spacedBy(8.dp),
        horizontalAlignment   = Alignment.Start
    ) {
        HorizontalPager(state = bannerPager) { HomeScreenBannerPage(theme, banners, it) }

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // One dot per banner, none for an empty list. The current page's dot is 16dp wide, the
            // rest 6dp; a 3dp corner on a 6dp height makes circles and a pill.
            repeat(banners.value.size) { i ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 2.dp)
                        .size(
                            width = (if (bannerPager.currentPage == i) 16 else 6).dp,
                            height = 6.dp
                        )
                        .background(
                            if (bannerPager.currentPage == i)
                                if (theme.isNaruto) ChakraOrange else NeonViolet
                            else TextMuted,
                            RoundedCornerShape(3.dp)
                        )
                )
            }
        }
    }
}
