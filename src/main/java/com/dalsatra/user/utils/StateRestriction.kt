package com.dalsatra.user.utils

/**
 * Restricted state logic for Dalsatra Esports.
 * Users from restricted states can take part in free practice tournaments
 * but not in real-money matches or withdrawals.
 */
object StateRestriction {

    /**
     * Returns true if the given state is in the restricted list
     * (case-insensitive, surrounding whitespace ignored).
     */
    fun isRestricted(state: String): Boolean {
        // Input is trimmed but list entries are not, so an entry with stray spaces never matches;
        // an empty list leaves every state unrestricted.
        return state.trim().let { s ->
            Constants.RESTRICTED_STATES.any { restricted ->
                restricted.equals(s, ignoreCase = true)
            }
        }
    }

    /**
     * Message shown to restricted users.
     */
    fun getRestrictionMessage(state: String): String =
        "⚠️ $state does not permit real-money gaming.\n\n" +
        "Real-money online gaming is restricted under state law in " +
        "Andhra Pradesh, Telangana, Assam, Odisha, Nagaland and Sikkim.\n\n" +
        "You can take part in free practice tournaments, " +
        "but real-money matches and withdrawals won't be available."
}
