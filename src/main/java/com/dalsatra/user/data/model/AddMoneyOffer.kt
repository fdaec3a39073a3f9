/*
 * Holds one add-money offer: a top-up amount with its bonus percent.
 */
package com.dalsatra.user.data.model

data class AddMoneyOffer(
    val offerId:      String = "",
    val amount:       Int    = 0,
    val bonusPercent: Int    = 0,
    val isActive:     Boolean = true
)
