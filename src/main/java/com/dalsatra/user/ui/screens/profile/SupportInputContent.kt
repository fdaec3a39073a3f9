package com.dalsatra.user.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalsatra.user.ui.theme.BgDeep
import com.dalsatra.user.ui.theme.BorderColor
import com.dalsatra.user.ui.theme.ChakraOrange
import com.dalsatra.user.ui.theme.NeonGreen
import com.dalsatra.user.ui.theme.NeonPink
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.SageGold
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.ThemeState
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.SupportViewModel

import kotlin.collections.listOf

/**
 * Draws an optional status line above the question field and send button. The caller owns snack,
 * question and sendState; this function writes only to question, as the user types.
 */
@Composable
private fun SupportInputContent(
    snack: MutableState<String>,
    theme: ThemeState,
    viewModel: SupportViewModel,
    question: MutableState<String>,
    sendState: State<UiState<Unit>>
) {
    Column(
        modifier = Modifier
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A blank or whitespace-only snack hides the status line completely.
        if (snack.value.isNotBlank()) {
            // Text starting with the check mark is shown in NeonGreen; any other non-blank message
            // uses StatusLive.
            Text(
                text = snack.value,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = if (snack.value.startsWith("✅")) NeonGreen else StatusLive
                ),
                modifier = Modifier.padding(bottom = 6.dp)
            )
        }

        // Question input with the send button beside it
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The field grows to three lines and then scrolls. weight(1f) gives it all the row
            // width left after the 46dp button.
            OutlinedTextField(
                value = question.value,
                onValueChange = { question.value = it },
                placeholder = { Text("Type your question…") },
                singleLine = false,
                maxLines = 3,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TextPrimary,
                    unfocusedTextColor = TextPrimary,
                    focusedContainerColor = BgDeep,
                    unfocusedContainerColor = BgDeep,
                    focusedBorderColor = if (theme.isNaruto) ChakraOrange else NeonViolet,
                    unfocusedBorderColor = BorderColor
                )
            )
            // The circular gradient is drawn by clipping first and then filling the background, so
            // the fill stays inside the circle.
            IconButton(
                onClick = {
                    if (question.value.isNotBlank()) {
                        // Blank or whitespace-only input is never sent. The text goes out
                        // untrimmed, and this handler does not clear the field.
                        viewModel.sendQuestion(question.value)
                    }
                },
                modifier = Modifier
                    .size(46.dp)
                    .clip(CircleShape)
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = if (theme.isNaruto) listOf(ChakraOrange, SageGold) else listOf(NeonViolet, NeonPink)
                        )
                    )
            ) {
                // The button shows either a spinner or the send icon, depending on sendState.
                SupportSendIconContent(sendState)
            }
        }

        // bottom padding for insets
        Spacer(Modifier.navigationBarsPadding())
    }
}

@Composable
private fun SupportSendIconContent(sendState: State<UiState<Unit>>) {
    // Only Loading shows the spinner. Every other UiState shows the send icon.
    if (sendState.value is UiState.Loading) {
        CircularProgressIndicator(
            color = Color.White,
            strokeWidth = 2.dp,
            modifier = Modifier.size(20.dp)
        )
    } else {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.Send,
            contentDescription = "Send",
            tint = Color.White
        )
    }
}
