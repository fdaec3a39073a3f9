package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * Tracks a user's progress on a specific task.
 */
data class UserTaskProgress(
    val taskId: String = "",
    val uid: String = "",
    val progress: Int = 0,              // Current progress count
    val isCompleted: Boolean = false,   // Is the task completed?
    val claimed: Boolean = false,       // Has reward been claimed?
    val completedAt: Timestamp? = null  // When was it completed?
)
