package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.ui.theme.ThemeState

import kotlinx.coroutines.CoroutineScope

internal class ModeItemContent(
    private val modes: List<Triple<String, String, Int>>,
    private val theme: ThemeState,
    private val scope: CoroutineScope,
    private val listState: LazyListState
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must be within modes, or this throws IndexOutOfBoundsException. res is passed
        // straight to AsyncImage as the image model.
        val (title, sub, res) = modes[index]
        val modeCorner: CornerBasedShape = if (theme.isNaruto) CutCornerShape(10.dp) else RoundedCornerShape(14.dp)
        // remember keeps one click lambda across recompositions until scope or listState changes.
        // Every card scrolls to the tournaments, whatever its index.
        val onClick = remember(scope, listState) {
            { scrollToTournaments(scope, listState) }
        }
        // The same shape is used for clip and border, so the image, ripple and outline share one
        // outline.
        Box(
            Modifier
                .size(126.dp, 92.dp)
                .clip(modeCorner)
                .border(1.dp, if (theme.isNaruto) ChakraOrange.copy(alpha = 0.35f) else BorderColor, modeCorner)
                .clickable(onClick = onClick)
        ) {
            // Crop fills the whole 126×92 box and trims overflow rather than letterboxing.
            AsyncImage(
                model = res,
                contentDescription = title,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
            // Drawn after the image so it sits on top: clear at the top, about 90% black (alpha
            // 0xE6 = 230/255) at the bottom, so the white title stays readable.
            Box(
                Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color(0xE6000000))
                        )
                    )
            )
            Column(
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 7.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = Color.White, fontSize = 9.5.sp, fontWeight = FontWeight.Black
                    )
                )
                Text(
                    text = sub,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = TextSecondary, fontSize = 8.sp
                    )
                )
            }
        }
    }

}
