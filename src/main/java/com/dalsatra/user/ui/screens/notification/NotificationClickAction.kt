package com.dalsatra.user.ui.screens.notification

import androidx.navigation.NavController
import com.dalsatra.user.data.model.AppNotification
import com.dalsatra.user.viewmodel.ProfileViewModel

// Marks the notification as read and opens its target route, if it has one.
internal class NotificationClickAction(
    private val viewModel: ProfileViewModel,
    private val notification: AppNotification,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        viewModel.markNotificationRead(notification.notifId)
        // A blank route is only marked read.
        if (notification.route.isNotBlank()) {
            // launchSingleTop avoids stacking a second copy of a route already on top.
            navController.navigate(notification.route) { launchSingleTop = true }
        }
    }
}
