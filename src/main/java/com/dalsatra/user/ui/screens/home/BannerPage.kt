package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.dalsatra.user.R
import com.dalsatra.user.data.model.BannerItem
import com.dalsatra.user.ui.theme.ThemeState

@OptIn(ExperimentalFoundationApi::class)
internal class BannerPage(
    private val theme: ThemeState,
    private val banners: State<List<BannerItem>>
) {
    @Composable
    operator fun PagerScope.invoke(page: Int) {
        // The page indexes banners.value directly, so the pager's page count must not exceed the
        // list size. The same drawable serves as placeholder and error image, so a slow load and a
        // failed load look identical.
        AsyncImage(
            model = banners.value[page].imageUrl,
            contentDescription = banners.value[page].title,
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .clip(
                    if (theme.isNaruto) CutCornerShape(14.dp)
                    else RoundedCornerShape(16.dp)
                ),
            placeholder = painterResource(R.drawable.hero_banner),
            error = painterResource(R.drawable.hero_banner),
            contentScale = ContentScale.Crop
        )
    }
}
