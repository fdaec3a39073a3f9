/*
 * States of a UPI deposit: idle, working, credited with an amount, manual submission paths, or
 * failure.
 */
package com.dalsatra.user.viewmodel

sealed class UpiDepositUi {
    object Idle : UpiDepositUi()
    object Working : UpiDepositUi()
    data class Credited(val amount: Double) : UpiDepositUi()
    object ManualSubmitted : UpiDepositUi()
    object NeedManual : UpiDepositUi()
    data class Failed(val msg: String) : UpiDepositUi()
}
