/*
 * Describes one deposit account with UPI and QR fields; it defaults to active with order 0.
 */
package com.dalsatra.user.data.model

data class DepositAccount(
    val id       : String  = "",
    val label    : String  = "",
    val upiId    : String  = "",
    val qrUrl    : String  = "",
    val isActive : Boolean = true,
    val order    : Int     = 0
)
