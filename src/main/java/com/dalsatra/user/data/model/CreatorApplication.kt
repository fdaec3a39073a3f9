/*
 * Holds one creator application: identity fields, YouTube channel details and review state.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * Every field has a default, so it can be built with no arguments; status starts as pending,
 * appliedAt at construction time, and reviewedAt as null.
 */
data class CreatorApplication(
    val uid           : String    = "",
    val name          : String    = "",
    val email         : String    = "",
    val photoUrl      : String    = "",
    val ytChannelName : String    = "",
    val ytChannelLink : String    = "",
    val ytSubscribers : Long      = 0L,
    val status        : String    = "pending",
    val note          : String    = "",
    val appliedAt     : Timestamp = Timestamp.now(),
    val reviewedAt    : Timestamp? = null
)
