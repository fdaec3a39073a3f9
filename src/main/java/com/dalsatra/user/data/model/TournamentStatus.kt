/*
 * Maps each stored status string to its user-facing label; "ongoing" shows as "Live".
 */
package com.dalsatra.user.data.model

enum class TournamentStatus(val value: String, val displayName: String) {
    UPCOMING("upcoming", "Upcoming"),
    ONGOING("ongoing", "Live"),
    COMPLETED("completed", "Ended"),
    CANCELLED("cancelled", "Cancelled")
}
