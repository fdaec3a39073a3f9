package com.dalsatra.user.ui.screens.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalsatra.user.data.model.User
import com.dalsatra.user.ui.theme.GoldColor
import com.dalsatra.user.ui.theme.NeonCyan

/**
 * Copies the creator code to the clipboard and opens a share sheet with it.
 */
private fun shareCreatorCode(clipboard: ClipboardManager, context: Context, userState: State<User?>) {
    val user = userState.value
    // A missing user or referral code becomes an empty code, so the copy and share still run with
    // a blank code.
    val code = user?.referralCode.orEmpty()
    val shareText = "🔥 Use my Dalsatra Creator code $code to join tournaments with bonus coins!"
    // The code goes on the clipboard before the share sheet opens, so it stays available even if
    // sharing is cancelled.
    clipboard.setText(
        AnnotatedString(code),
    )
    // A chooser is shown every time instead of reusing a default share app.
    context.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            },
            "Share Creator Code",
        ),
    )
}

private fun openChannelLink(row: RowScope, context: Context, userState: State<User?>) = row.run {
    // A null link or no app able to open the URL throws here; runCatching drops the failure, so
    // the tap does nothing.
    runCatching {
        val url = userState.value?.ytChannelLink
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

@Composable
private fun ColumnScope.CreatorToolkitContent(
    userState: State<User?>,
    clipboard: ClipboardManager,
    context: Context,
) {
    Text(
        text = "⚡ Creator Toolkit",
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
    )
    Spacer(modifier = Modifier.height(10.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        OutlinedButton(
            onClick = { shareCreatorCode(clipboard, context, userState) },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, GoldColor),
        ) {
            Text("Share code", style = MaterialTheme.typography.labelMedium, maxLines = 2)
        }
        // Read during composition, so the button appears or disappears when the user state
        // changes; alone, the share button's weight fills the row.
        val hasLink = !userState.value?.ytChannelLink.isNullOrBlank()
        if (hasLink) {
            OutlinedButton(
                onClick = { openChannelLink(this, context, userState) },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                border = BorderStroke(1.dp, NeonCyan),
            ) {
                Text("Channel", style = MaterialTheme.typography.labelMedium, maxLines = 2)
            }
        }
    }
}
