package com.dalsatra.user.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dalsatra.user.ui.theme.StatusLive

class LogoutItem(private val showLogout: MutableState<Boolean>) {

    @Composable
    fun LazyItemScope.Content() {
        // The click only sets showLogout; remember keeps one lambda instance across
        // recompositions, so SettingsItem receives the same callback.
        SettingsItem(Icons.Rounded.Logout, "Logout", "", StatusLive, remember { { showLogout.value = true } })
    }
}
