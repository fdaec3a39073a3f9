/*
 * Describes one banner: image, title, action type with target id, active flag and sort order.
 */
package com.dalsatra.user.data.model

data class BannerItem(
    val bannerId:   String = "",
    val imageUrl:   String = "",
    val title:      String = "",
    val actionType: String = "",
    val actionId:   String = "",
    val isActive:   Boolean = true,
    val order:      Int     = 0
)
