package com.dalsatra.user.ui.screens.tournament

import kotlin.jvm.functions.Function1

// Default content type for chat items: always null, whatever the item.
object MatchChatItemDefaultKey : Function1<Any?, Nothing?> {
    /**
     * The Nothing? return type allows no value but null, so callers never receive a type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
