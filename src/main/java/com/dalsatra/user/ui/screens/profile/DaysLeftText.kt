package com.dalsatra.user.ui.screens.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.ui.theme.NeonOrange

/**
 * The count is printed as given, including zero or negative values, with no singular form.
 */
@Composable
private fun DaysLeftText(
    daysLeft: Long,
) {
    Text(
        text = "$daysLeft days left",
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = NeonOrange,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}
