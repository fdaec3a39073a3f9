/*
 * Holds one tournament record, with a default for every field so it can be built with no
 * arguments. Three getters turn the prize and kill fields into text for the UI. winnerPrize is
 * computed first and both label getters branch on it, so its fallback rules decide which text
 * appears. None of the derived values are stored; each one is recomputed on every read.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

data class Tournament(
    val tid: String = "",
    val title: String = "",
    val game: String = "",
    val gameMode: String = "",
    val bannerUrl: String = "",
    val mapName: String = "",
    val dateTime: Timestamp = Timestamp.now(),
    val entryFee: Int = 0,
    val prizePool: Int = 0,
    val totalSlots: Int = 0,
    val filledSlots: Int = 0,
    val status: String = "upcoming",
    val matchType: String = "kills",
    val roomId: String = "",
    val roomPassword: String = "",
    val joinLink: String = "",
    val joinLinkLabel: String = "",
    val rules: String = "",
    val prizeDistribution: Map<String, Int> = emptyMap(),
    val resultDeclared: Boolean = false,
    val createdBy: String = "",
    val createdAt: Timestamp = Timestamp.now(),
    // Per-Kill Bounty: 0 hai toh normal match
    // > 0 hai toh PER KILL BOUNTY MATCH
    val perKill: Int = 0,
    val totalPrizesPaid: Double = 0.0,
    // Card accent (hex colour such as "#FF6B35") and the clan-battle tag, both set by the admin
    val gameColor: String = "",
    val isClanEvent: Boolean = false
) {
    // Helper: placement prize
    val winnerPrize: Int
        get() = (prizeDistribution["1st"] ?: prizeDistribution["1"])
            ?: if (prizePool > 0 && perKill == 0) prizePool else 0

    // Helper: scoring type label for UI
    val scoringTypeLabel: String
        get() = when {
            // winnerPrize reads the "1st" key, then the "1" key, and falls back to prizePool only
            // when perKill is 0. For example, perKill 5, prizePool 500 and no rank keys give a
            // winnerPrize of 0, so "Per Kill Bounty" shows here.
            perKill > 0 && winnerPrize > 0 -> "Rank + Kills"
            perKill > 0 -> "Per Kill Bounty"
            matchType == "survival" -> "Survival / Rank"
            else -> "Classic Scoring"
        }

    // Helper: description
    val scoringDescription: String
        get() = when {
            perKill > 0 && winnerPrize > 0 -> "Har kill par ₹$perKill seedha milega + 1st winner ko ₹$winnerPrize milega!"
            perKill > 0 -> "Bounty Match: Har 1 kill par ₹$perKill seedha aapke wallet me aayega!"
            // With perKill 0, an empty distribution and a prizePool of 300, winnerPrize becomes
            // 300, so this placement text is chosen.
            winnerPrize > 0 -> "Placement Match: Winner ko ₹$winnerPrize prize pool me se milega!"
            else -> "Match rules aur prize distribution ke hisab se rewards milenge."
        }
}
