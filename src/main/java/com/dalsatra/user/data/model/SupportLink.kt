/*
 * One labelled support link with emoji, subtitle and order number.
 */
package com.dalsatra.user.data.model

data class SupportLink(
    val id: String = "",
    val label: String = "",
    val url: String = "",
    val emoji: String = "",
    val subtitle: String = "",
    val order: Int = 0
)
