/*
 * Records one reward amount for a uid, with mode and status strings.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * Defaults: mode direct, status pending, createdAt set at construction, claimedAt null.
 */
data class CreatorReward(
    val id             : String    = "",
    val uid            : String    = "",
    val amount         : Double    = 0.0,
    val mode           : String    = "direct",
    val note           : String    = "",
    val status         : String    = "pending",
    val createdAt      : Timestamp = Timestamp.now(),
    val claimedAt      : Timestamp? = null
)
