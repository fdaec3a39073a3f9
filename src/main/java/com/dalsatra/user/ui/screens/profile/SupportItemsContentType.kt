package com.dalsatra.user.ui.screens.profile

import kotlin.jvm.functions.Function1

private class SupportItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Gets the content type of the item at this index. An index outside items throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
