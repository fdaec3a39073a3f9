/*
 * Holds one player's leaderboard totals; every field has a default, so it can be built without
 * arguments.
 */
package com.dalsatra.user.data.model

data class LeaderboardEntry(
    val uid: String = "",
    val name: String = "",
    val photoUrl: String = "",
    val igName: String = "",
    val totalWins: Int = 0,
    val totalKills: Int = 0,
    val totalPrize: Double = 0.0,
    val rank: Int = 0,
    val isCreator: Boolean = false
)
