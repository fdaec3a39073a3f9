package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/** One chat message. */
data class ChatMessage(
    val msgId        : String    = "",
    val senderUid    : String    = "",
    val senderName   : String    = "",
    val senderPhoto  : String    = "",
    val text         : String    = "",
    val senderIsCreator: Boolean = false,
    val createdAt    : Timestamp = Timestamp.now()
)
