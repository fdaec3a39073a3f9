/*
 * Records one user's image proof for a task, storing the task title alongside its id; status
 * starts as "pending".
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

data class TaskProof(
    val id: String          = "",
    val uid: String         = "",
    val userName: String    = "",
    val taskId: String      = "",
    val taskTitle: String   = "",
    val imageUrl: String    = "",
    val status: String      = "pending",
    val createdAt: Timestamp = Timestamp.now()
)
