package com.dalsatra.user.ui.screens.tournament

import kotlin.jvm.functions.Function1

// Maps a list index to the key of the chat item at that index.
class MatchChatItemKey(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * An index outside 0 until items.size throws IndexOutOfBoundsException before key is called.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
