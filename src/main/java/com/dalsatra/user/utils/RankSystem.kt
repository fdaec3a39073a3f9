package com.dalsatra.user.utils

import com.dalsatra.user.data.model.User

/**
 * RankSystem — user XP, ranking tiers and pass progression.
 *
 * XP is derived from the user's lifetime stats (matches, wins, kills,
 * earnings).
 */
object RankSystem {

    /** A rank tier the user can reach. Ordered bottom → top. */
    data class Tier(
        val name: String,
        val short: String,
        val minXp: Int,
        val colorHex: Long   // ARGB color for the tier
    )

    /**
     * Must stay ascending by minXp, with the first tier at 0. tierOf uses last{}, which throws if
     * no tier matches, and xpOf never returns below 0.
     */
    val TIERS: List<Tier> = listOf(
        Tier("Bronze",   "B",  0,     0xFFCD7F32),
        Tier("Silver",   "S",  500,   0xFFC0C0C0),
        Tier("Gold",     "G",  1_500, 0xFFFFD700),
        Tier("Platinum", "P",  3_500, 0xFF06B6D4),
        Tier("Diamond",  "D",  7_000, 0xFF8B5CF6)
    )

    /** Deterministic XP from a [User]'s lifetime stats. Returns 0 for a null user. */
    fun xpOf(user: User?): Int {
        if (user == null) return 0
        val fromMatches  = user.totalMatches  * 10
        val fromWins     = user.totalWins     * 50
        val fromKills    = user.totalKills    *  2
        val fromEarnings = (user.totalEarnings / 10.0).toInt()
        /**
         * Example: 20 matches, 5 wins, 30 kills and 250 earnings give 200+250+60+25 = 535 XP,
         * which is Silver.
         */
        return (fromMatches + fromWins + fromKills + fromEarnings).coerceAtLeast(0)
    }

    /** The tier a given XP total currently sits in. */
    fun tierOf(xp: Int): Tier =
        TIERS.last { xp >= it.minXp }

    /** The next tier to unlock, or null when already maxed. */
    fun nextTier(xp: Int): Tier? =
        TIERS.firstOrNull { it.minXp > xp }

    /** Progress through the *current* tier as a 0f..1f fraction. */
    fun progress(xp: Int): Float {
        val cur = tierOf(xp)
        val next = nextTier(xp) ?: return 1f
        // Guards against division by zero if two tiers ever share a minXp.
        val span = (next.minXp - cur.minXp).coerceAtLeast(1)
        // Example: 535 XP gives (535-500)/1000 = 0.035.
        return ((xp - cur.minXp).toFloat() / span).coerceIn(0f, 1f)
    }

    /** XP still needed to reach the next tier (0 if maxed). */
    fun xpToNext(xp: Int): Int =
        (nextTier(xp)?.minXp ?: xp) - xp

    /** Kills per match from lifetime stats (used as K/D proxy). */
    fun kd(user: User?): Float {
        val m = user?.totalMatches ?: 0
        if (m <= 0) return 0f
        // user is non-null here, because m > 0 only when totalMatches was read from it.
        return ((user?.totalKills ?: 0).toFloat() / m.toFloat())
    }

    /**
     * Battle-pass style level derived from XP. Linear, one level per
     * [xpPerLevel] XP.
     */
    fun passLevel(xp: Int, xpPerLevel: Int): Int =
        (xp / xpPerLevel.coerceAtLeast(1)) + 1

    /** Progress within the current pass level (0f..1f). */
    fun passProgress(xp: Int, xpPerLevel: Int): Float {
        val step = xpPerLevel.coerceAtLeast(1)
        // Example: 250 XP at 100 per level gives 0.5 in level 3. A negative XP gives a negative
        // remainder, which is clamped to 0.
        return ((xp % step).toFloat() / step.toFloat()).coerceIn(0f, 1f)
    }
}
