/*
 * Fixed set of game kinds, each pairing a display label with an emoji.
 */
package com.dalsatra.user.data.model

enum class GameType(val displayName: String, val emoji: String) {
    FREE_FIRE("Free Fire", "🔥"),
    BGMI("BGMI", "🎯"),
    COD_MOBILE("COD Mobile", "💥"),
    LUDO("Ludo King", "🎲"),
    CHESS("Chess", "♟️"),
    OTHER("Other", "🎮")
}
