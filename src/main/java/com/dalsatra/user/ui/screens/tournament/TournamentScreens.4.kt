package com.dalsatra.user.ui.screens.tournament

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalsatra.user.ui.components.GlassCard
import com.dalsatra.user.ui.theme.NeonCyan
import com.dalsatra.user.ui.theme.TextSecondary

// Glass card with a label, a value (a dash when blank) and a copy button.
@Composable
private fun RoomDetailCard(label: String, value: String, onCopy: () -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(label, style = MaterialTheme.typography.labelMedium.copy(color = TextSecondary))
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the value only the width left after the copy button, so a long value
            // wraps instead of pushing the button off the card. The dash is only for display.
            Text(
                value.ifBlank { "—" },
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall.copy(
                    color = NeonCyan, fontWeight = FontWeight.Bold, letterSpacing = 3.sp
                )
            )
            // onCopy takes no argument, so the caller decides what gets copied. The button stays
            // enabled even when the value is blank and a dash is shown.
            IconButton(onClick = onCopy) {
                // The icon has no visible text, so "Copy" is what screen readers announce.
                Icon(
                    imageVector = Icons.Default.ContentCopy,
                    contentDescription = "Copy",
                    tint = NeonCyan,
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    }
}
