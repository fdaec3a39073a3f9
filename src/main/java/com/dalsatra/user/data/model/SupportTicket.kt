/*
 * Holds a user's support question and its answer; status starts as "open", and createdAt defaults
 * to construction time.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

data class SupportTicket(
    val id: String = "",
    val uid: String = "",
    val userName: String = "",
    val question: String = "",
    val answer: String = "",
    val status: String = "open",
    val createdAt: Timestamp = Timestamp.now()
)
