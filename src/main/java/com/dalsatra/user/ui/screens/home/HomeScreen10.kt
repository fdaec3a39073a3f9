package com.dalsatra.user.ui.screens.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.ui.theme.BgCard
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.viewmodel.HomeViewModel

import kotlin.collections.listOf

// Feedback card item: themed outer surface whose content draws the feedback form.
@Composable
fun LazyItemScope.HomeScreen10(
    theme: ThemeState,
    viewModel: HomeViewModel,
    appConfig: State<AppConfigData?>,
    feedbackDismissed: MutableState<Boolean>,
    feedbackSubmitted: State<Boolean>,
    selectedRating: MutableIntState,
    feedbackText: MutableState<String>,
    feedbackMsg: MutableState<String>,
    isSubmittingFeedback: State<Boolean>,
) {
    val fbCardShape: CornerBasedShape = when {
        theme.isNaruto -> CutCornerShape(12.dp)
        else -> RoundedCornerShape(16.dp)
    }
    val fbCardBorder = when {
        theme.isNaruto -> ChakraOrange.copy(alpha = 0.45f)
        else -> NeonViolet.copy(alpha = 0.4f)
    }
    // Two-stop gradient runs from a fixed dark tint at the top to the card colour at the bottom.
    // Naruto uses theme.card; other themes use BgCard.
    val fbCardBg = when {
        theme.isNaruto -> Brush.verticalGradient(listOf(Color(0xFF2A1404), theme.card))
        else -> Brush.verticalGradient(listOf(Color(0xFF1E1438), BgCard))
    }
    // Surface takes only a solid Color, so it stays transparent and fbCardBg goes to the content
    // to paint. The 1dp border follows fbCardShape, so it traces the cut or rounded corners.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        shape = fbCardShape,
        color = Color.Transparent,
        border = BorderStroke(1.dp, fbCardBorder)
    ) {
        // All feedback state passes through unchanged. This wrapper only picks shape, border and
        // background.
        HomeFeedbackCardContent(fbCardBg, theme, viewModel, appConfig, feedbackDismissed, feedbackSubmitted, selectedRating, feedbackText, feedbackMsg, isSubmittingFeedback)
    }
}
