/*
 * Holds one player's match entry: identity, seat, join time and results like kills, rank and
 * prize.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * joinedAt defaults to the time the object is created, via Timestamp.now().
 */
data class Participant(
    val uid: String = "",
    val name: String = "",
    val igName: String = "",
    val igUid: String = "",
    val photoUrl: String = "",
    val seat: Int = 0,
    val joinedAt: Timestamp = Timestamp.now(),
    val kills: Int = 0,
    val rank: Int = 0,
    val prize: Int = 0,
    val screenshotUrl: String = "",
    val isApproved: Boolean = false,
    val isCreator: Boolean = false,
    val survivalSeconds: Int = 0
)
