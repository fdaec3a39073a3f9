package com.dalsatra.user.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Badge
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.People
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.ui.components.GradientButton
import com.dalsatra.user.ui.screens.auth.DalsatraTextField
import com.dalsatra.user.ui.theme.StatusLive
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.ProfileViewModel

/**
 * This is an extension on ColumnScope, so it must be called inside a Column. All field text is
 * hoisted to the caller.
 */
@Composable
internal fun ColumnScope.CreatorScreenForm(
    viewModel: ProfileViewModel,
    appConfig: AppConfigData,
    channelName: String,
    onChannelNameChange: (String) -> Unit,
    ytLink: String,
    onYtLinkChange: (String) -> Unit,
    subs: String,
    onSubsChange: (String) -> Unit,
    state: UiState<Unit>) {
    // ── Rules ──────────────────────────────────────────────────────────────
    Text("📝 Apply Now", style = MaterialTheme.typography.titleSmall)
    Spacer(Modifier.height(4.dp))
    Text(
        "Minimum ${appConfig.creatorMinSubscribers} subscribers required. " +
                "You can apply only once.",
        style = MaterialTheme.typography.labelSmall.copy(color = TextMuted)
    )
    Spacer(Modifier.height(12.dp))

    DalsatraTextField(channelName, onValueChange = { onChannelNameChange(it) }, label = "Channel Name", leadingIcon =
        Icons.Rounded.Badge)
    Spacer(Modifier.height(10.dp))
    DalsatraTextField(ytLink, onValueChange = { onYtLinkChange(it) }, label = "YouTube Channel Link", leadingIcon =
        Icons.Rounded.Link)
    Spacer(Modifier.height(10.dp))
    // Only digits reach onSubsChange, so subs has no sign, spaces or separators. toLongOrNull then
    // fails only on an empty string or a value past the Long range, and both fall back to 0.
    DalsatraTextField(
        subs, onValueChange = { onSubsChange(it.filter { c -> c.isDigit() }) },
        label = "Current Subscribers", leadingIcon = Icons.Rounded.People
    )
    Spacer(Modifier.height(12.dp))

    if (state is UiState.Error) {
        Text(state.message, style = MaterialTheme.typography.labelMedium.copy(color =
            StatusLive))
        Spacer(Modifier.height(8.dp))
    }

    val isLoading = state is UiState.Loading
    // Submission needs a non-blank name and link and a positive count. For example, "" or "0"
    // gives 0 and keeps the button disabled, while "1500" enables it.
    val canSubmit = channelName.isNotBlank() && ytLink.isNotBlank() && (subs.toLongOrNull()
        ?: 0L) > 0L

    GradientButton(
        text = "🚀 Submit Application",
        onClick = {
            viewModel.applyAsCreator(
                channelName = channelName.trim(), youtubeLink =
                    ytLink.trim(),
                currentSubs = subs.toLongOrNull() ?: 0L
            )
        }, modifier = Modifier.fillMaxWidth(),
        enabled = canSubmit, isLoading = isLoading
    )
}
