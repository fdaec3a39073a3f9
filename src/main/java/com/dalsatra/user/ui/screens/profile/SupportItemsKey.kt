package com.dalsatra.user.ui.screens.profile

import kotlin.jvm.functions.Function1

private class SupportItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Gets the key of the item at this index. An index outside items throws
     * IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
