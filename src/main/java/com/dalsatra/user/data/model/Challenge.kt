/*
 * Records a staked challenge between a creator and an opponent, each with name and Ign, for a game
 * and mode.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * A new instance starts with status "open", mode "1v1", an empty winner and zero payout.
 */
data class Challenge(
    val id: String = "",
    val createdBy: String = "",
    val createdByName: String = "",
    val createdByIgn: String = "",
    val opponent: String = "",
    val opponentName: String = "",
    val opponentIgn: String = "",
    val stake: Double = 0.0,
    val game: String = "",
    val mode: String = "1v1",
    val status: String = "open",
    val winner: String = "",
    val payout: Double = 0.0,
    val createdAt: Timestamp = Timestamp.now()
)
