package com.dalsatra.user.viewmodel

/** Result of a spin: segment index and coins won. */
data class SpinOutcome(
    val index: Int,
    val coins: Long
)
