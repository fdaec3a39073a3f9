package com.dalsatra.user.ui.screens.tournament

import kotlin.jvm.functions.Function1

// Maps a list index to the content type of the chat item at that index.
class MatchChatItemContentType(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * Index bounds match items; a null from contentType passes through unchanged to the caller.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
