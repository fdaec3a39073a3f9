package com.dalsatra.user.ui.screens.profile

import androidx.compose.ui.graphics.Color

/**
 * Achievement card data; nothing here keeps cur within 0..target, callers get raw counts.
 */
internal data class Achv(val emoji: String, val name: String, val desc: String, val cur: Int, val target: Int, val color: Color)
