/*
 * Composes the app's root screen from the config snapshot and the view model's online, ban and
 * ban-reason flows, showing exactly one gate screen or the navigation graph. The gates are tested
 * in order: no network, maintenance, a minimum version above this build, then a ban. An earlier
 * gate therefore hides every later one. The announcement only appears over the navigation graph
 * once the activity signals home is ready. Closing it hides it for this composition; "don't show
 * again" also stores its title-and-message key so it stays hidden on later launches.
 */
package com.dalsatra.user

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.ui.components.AnnouncementPopup
import com.dalsatra.user.ui.components.BannedOverlay
import com.dalsatra.user.ui.components.ForceUpdateScreen
import com.dalsatra.user.ui.components.MaintenanceScreen
import com.dalsatra.user.ui.components.NoInternetScreen
import com.dalsatra.user.ui.navigation.DalsatraNavGraph
import com.dalsatra.user.viewmodel.MainViewModel

// ── App root: gates, navigation graph, ban overlay, announcement ──

@Composable
fun MainContent(mainVM: MainViewModel, activity: MainActivity, cfgState: State<AppConfigData>) {
    // Reading State.value during composition subscribes this composable, so a config change
    // recomposes the whole gate chain.
    val cfg = cfgState.value
    val isOnline by mainVM.isOnline.collectAsState()
    val isBanned by mainVM.isBanned.collectAsState()
    val banReason by mainVM.banReason.collectAsState()

    // Records the app open, then marks home ready once the splash time has passed with a user signed in.
    val homeReady = remember { mutableStateOf(false) }
    // Keyed on Unit, so the wait starts once when the content enters composition and is not
    // restarted by recompositions.
    LaunchedEffect(Unit) { activity.awaitHomeReady(homeReady) }

    // "Don't show again" is kept per announcement (title and message) in the app's preferences.
    val prefs = remember { activity.getSharedPreferences("dalsatra_prefs", Context.MODE_PRIVATE) }
    // A title "Sale" with message "50% off" gives the key "Sale|50% off"; changing either text
    // makes a new key.
    val announcementKey = "${cfg.announcementTitle}|${cfg.announcementMsg}"
    // Keying remember on the announcement text resets the closed flag when a different
    // announcement arrives, so closing one does not hide the next.
    var announcementClosed by remember(announcementKey) { mutableStateOf(false) }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        when {
            !isOnline -> NoInternetScreen()
            cfg.maintenanceMode -> MaintenanceScreen(message = cfg.maintenanceMsg)
            // With minVersionCode 12 and a build VERSION_CODE of 10 this screen shows. A blank
            // configured URL falls back to the view model's cached one.
            cfg.minVersionCode > BuildConfig.VERSION_CODE -> ForceUpdateScreen(updateUrl = cfg.updateUrl.ifBlank { mainVM.cachedUpdateUrl })
            // Exit signs out before finishing the activity, so the banned account is not still
            // signed in on the next launch.
            isBanned -> BannedOverlay(
                onExit = {
                    mainVM.signOut()
                    activity.finish()
                },
                reason = banReason
            )
            else -> Box(modifier = Modifier.fillMaxSize()) {
                DalsatraNavGraph()
                // Only one hidden key is stored, so choosing "don't show again" on a new
                // announcement replaces the previously hidden one. The preference is read on every
                // recomposition.
                if (homeReady.value && cfg.announcementActive && !announcementClosed &&
                    prefs.getString("hidden_announcement", null) != announcementKey
                ) {
                    AnnouncementPopup(
                        title = cfg.announcementTitle,
                        message = cfg.announcementMsg,
                        imageUrl = cfg.announcementImageUrl
                    ) { dontShowAgain ->
                        announcementClosed = true
                        // apply() writes in the background; the local closed flag already hides
                        // the popup for the rest of this run.
                        if (dontShowAgain) prefs.edit().putString("hidden_announcement", announcementKey).apply()
                    }
                }
            }
        }
    }
}
