/*
 * Describes a task with a point reward and a money reward and optional proof settings;
 * delaySeconds defaults to 5, and the other numbers default to zero.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
data class Task(
    val taskId: String       = "",
    val type: String         = "",
    val title: String        = "",
    val description: String  = "",
    val reward: Long         = 0L,
    val rewardMoney: Double  = 0.0,
    val appLink: String      = "",
    val iconUrl: String      = "",
    val isActive: Boolean    = true,
    val targetValue: Int     = 0,
    val videoId: String      = "",
    val watchSeconds: Int    = 0,
    val metric: String       = "",
    val delaySeconds: Int    = 5,
    val requiresProof: Boolean = false,
    val proofHint: String    = "",
    val createdAt: Timestamp = Timestamp.now()
)
