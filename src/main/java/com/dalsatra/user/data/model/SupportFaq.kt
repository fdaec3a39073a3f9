/*
 * One help question and answer with emoji, category and order number.
 */
package com.dalsatra.user.data.model

data class SupportFaq(
    val id: String = "",
    val question: String = "",
    val answer: String = "",
    val emoji: String = "",
    val category: String = "",
    val order: Int = 0
)
