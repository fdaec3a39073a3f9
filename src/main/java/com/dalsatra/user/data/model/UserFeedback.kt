package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * Represents a feedback/rating submitted by a user.
 */
data class UserFeedback(
    val id: String = "",
    val uid: String = "",                  // User UID
    val userName: String = "",
    val rating: Int = 5,                   // Star rating
    val feedback: String = "",             // Text feedback message
    val appVersion: String = "",           // App version when feedback given
    val createdAt: Timestamp? = null
)
