/*
 * Offers an app update inside a card when the remote app config requires a newer version code than
 * this build. The banner reads the config from MainViewModel's appConfig flow and recomposes
 * whenever that flow changes. Tapping the button hands the configured URL to the platform's URI
 * handler.
 */
package com.dalsatra.user.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dalsatra.user.BuildConfig
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.viewmodel.MainViewModel

// ── Update Banner ─────────────────────────────────────────────────────────────
// Shown only when the app config asks for a newer version than this build and names where to
// get it; otherwise it draws nothing.
@Composable
fun UpdateBanner(viewModel: MainViewModel = hiltViewModel()) {
    // collectAsState re-runs the check below whenever the config flow emits.
    val cfg by viewModel.appConfig.collectAsState()
    // The banner returns before drawing anything when this build already meets minVersionCode or
    // no URL is set. For example, a minimum of 12 against build 11 with a URL shows it, while a
    // minimum of 11 does not.
    if (cfg.minVersionCode <= BuildConfig.VERSION_CODE || cfg.updateUrl.isBlank()) return
    val uriHandler = LocalUriHandler.current
    GlassCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text("⬆️ Update available", style = MaterialTheme.typography.titleMedium.copy(color = TextPrimary, fontWeight = FontWeight.Bold))
        // The release notes line appears only when the config carries some text.
        if (cfg.whatsNew.isNotBlank()) {
            Text(cfg.whatsNew, style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
        }
        Spacer(Modifier.height(10.dp))
        // runCatching drops any exception from openUri, so a URL that cannot be opened leaves the
        // screen as it was.
        GradientButton(text = "Update Now", onClick = { runCatching { uriHandler.openUri(cfg.updateUrl) } }, modifier = Modifier.fillMaxWidth())
    }
}
