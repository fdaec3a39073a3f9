/*
 * Shows a list of app notifications taken from the profile view model's notifications state and
 * keeps it current as that state changes. Each time the screen enters composition it asks the view
 * model to mark every notification read. Tapping a row marks that one read and, when it carries a
 * non-blank route, navigates there. An empty list shows a single text line, and each row is drawn
 * by the private item composable, which styles it by its read flag.
 */
package com.dalsatra.user.ui.screens.notification

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.dalsatra.user.data.model.AppNotification
import com.dalsatra.user.ui.components.DalsatraTopBar
import com.dalsatra.user.ui.components.GlassCard
import com.dalsatra.user.ui.theme.BgDark
import com.dalsatra.user.ui.theme.NeonViolet
import com.dalsatra.user.ui.theme.TextMuted
import com.dalsatra.user.ui.theme.TextPrimary
import com.dalsatra.user.ui.theme.TextSecondary
import com.dalsatra.user.utils.toFormattedDate
import com.dalsatra.user.viewmodel.ProfileViewModel

@Composable
fun NotificationScreen(
    navController: NavController,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // Reading through the delegate subscribes this composable to the state flow, so each new list
    // the view model emits recomposes the screen.
    val notifications by viewModel.notifications.collectAsState()

    // Because the key is Unit, the effect runs once each time the screen enters composition and is
    // not repeated on recomposition as the list updates.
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
            if (notifications.isEmpty()) {
                item {
                    Text(text = "No notifications yet")
                }
            } else {
                // Rows are keyed by notifId so Compose keeps item identity across list changes;
                // the ids must be unique, because LazyColumn throws on duplicate keys.
                items(notifications.size, key = { notifications[it].notifId }) { index ->
                    val notif = notifications[index]
                    NotificationItem(
                        notification = notif,
                        onClick = {
                            viewModel.markNotificationRead(notif.notifId)
                            if (notif.route.isNotBlank()) {
                                // launchSingleTop stops a second copy of the destination from
                                // being pushed when that route is already on top of the back
                                // stack.
                                navController.navigate(notif.route) { launchSingleTop = true }
                            }
                        }
                    )
                }
            }
        }
    }
}

// ── Notification row ───────────────────────────────────────────────────────────
// Title, body and time; an unread notification has a dot and a brighter card.
@Composable
private fun NotificationItem(notification: AppNotification, onClick: () -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The dot is drawn only for unread items; for read ones the text column starts at the
            // card's left content edge.
            if (!notification.isRead) Box(Modifier.padding(top = 6.dp).size(8.dp).background(NeonViolet, CircleShape))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Unread titles are bold and read ones use normal weight, a second cue beside the
                // dot.
                Text(notification.title, style = MaterialTheme.typography.titleSmall.copy(
                    color = TextPrimary, fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold))
                // A blank body is skipped, so it adds no empty line and no extra 4.dp gap between
                // the title and the time.
                if (notification.body.isNotBlank()) Text(notification.body, style = MaterialTheme.typography.bodySmall.copy(color = TextSecondary))
                Text(notification.createdAt.toFormattedDate(), style = MaterialTheme.typography.labelSmall.copy(color = TextMuted))
            }
        }
    }
}
