package com.dalsatra.user.ui.navigation

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds a route requested from a notification until navigation picks it up.
 */
object NotificationRouter {
    /**
     * Holds one value, so a second open() before pickup replaces the first.
     */
    val pendingRoute = MutableStateFlow<String?>(null)

    fun open(route: String?) {
        // Null or blank routes are ignored and leave any pending route in place.
        if (!route.isNullOrBlank()) pendingRoute.value = route
    }
}
