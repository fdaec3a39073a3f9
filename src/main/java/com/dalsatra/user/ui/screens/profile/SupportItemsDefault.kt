package com.dalsatra.user.ui.screens.profile

import kotlin.jvm.functions.Function1

/**
 * Returns null for every item, so each item gets a null value.
 */
private object SupportItemsDefault : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
