package com.dalsatra.user.ui.screens.notification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.viewmodel.ProfileViewModel

@Composable
fun NotificationScreen(
    navController: NavController,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    val notifications by viewModel.notifications.collectAsState()

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition, so opening the screen marks everything read.
    LaunchedEffect(Unit) {
        viewModel.markAllNotificationsRead()
    }

    Scaffold(
        topBar = {
            DalsatraTopBar(
                title = "🔔 Notifications",
                onBack = { navController.popBackStack() }
            )
        },
        containerColor = BgDark
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // An empty list still yields one row, the placeholder text.
            if (notifications.isEmpty()) {
                item {
                    Text(text = "No notifications yet")
                }
            } else {
                // Keys tie each row to its notifId so rows keep their state when the list changes;
                // LazyColumn throws if two notifications share an id.
                items(notifications.size, key = { notifications[it].notifId }) { index ->
                    val notif = notifications[index]
                    NotificationItem(
                        notification = notif,
                        onClick = NotificationClickAction(viewModel, notif, navController)
                    )
                }
            }
        }
    }
}
