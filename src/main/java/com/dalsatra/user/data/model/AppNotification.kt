/*
 * Holds one notification for a user: display text, image, route, extra data and read state.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * createdAt defaults to the moment the object is constructed.
 */
data class AppNotification(
    val notifId:   String    = "",
    val uid:       String    = "",
    val title:     String    = "",
    val body:      String    = "",
    val type:      String    = "",
    val imageUrl:  String    = "",
    val route:     String    = "",
    val data:      String    = "",
    val isRead:    Boolean   = false,
    val createdAt: Timestamp = Timestamp.now()
)
