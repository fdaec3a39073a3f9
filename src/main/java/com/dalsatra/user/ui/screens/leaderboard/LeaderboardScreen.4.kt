package com.dalsatra.user.ui.screens.leaderboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalsatra.user.ui.components.chakraClickable
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.LocalAppTheme
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.TextSecondary

/**
 * Selected tabs use the same colour for border and fill, so their outline blends in; only
 * unselected tabs show the theme border.
 */
@Composable
private fun LbTab(
    label: String, selected: Boolean,
    modifier: Modifier = Modifier, onClick: () -> Unit,
) {
    val t     = LocalAppTheme.current
    // The Naruto theme cuts just two opposite corners; other themes round all four.
    val shape = if (t.isNaruto) CutCornerShape(
        topStart = 8.dp, bottomEnd = 8.dp
    ) else RoundedCornerShape(12.dp)

    Surface(
        shape    = shape,
        color    = when {
            // The Naruto branch must come before the plain selected branch, or every selected tab
            // would turn violet.
            selected && t.isNaruto -> ChakraOrange
            selected               -> NeonViolet
            else                   -> t.card
        },
        border   = BorderStroke(1.dp, if (selected) (if (t.isNaruto) ChakraOrange else NeonViolet) else t.border),
        modifier = modifier.chakraClickable(pressedScale = 0.90f, onClick = onClick),
    ) {
        // maxLines = 1 keeps every tab one line tall.
        Text(label,
            style     = MaterialTheme.typography.labelMedium.copy(
                color      = if (selected) Color.White else TextSecondary,
                fontWeight = FontWeight.Bold,
            ),
            textAlign = TextAlign.Center,
            maxLines  = 1,
            modifier  = Modifier.padding(vertical = 10.dp),
        )
    }
}
