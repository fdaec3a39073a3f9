package com.dalsatra.user.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dalsatra.user.ui.theme.StatusLive

class DeleteAccountItem(private val deleteMsg: MutableState<String>, private val showDelete: MutableState<Boolean>) {

    @Composable
    fun LazyItemScope.Content() {
        // The click clears deleteMsg before raising showDelete, so the dialog opens without text
        // from an earlier attempt; remember keeps that lambda stable across recompositions.
        SettingsItem(Icons.Rounded.DeleteForever, "Delete Account",
            "Permanently remove your account and data",
            StatusLive, remember { { deleteMsg.value = ""; showDelete.value = true } })
    }
}
