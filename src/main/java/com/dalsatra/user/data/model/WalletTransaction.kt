/*
 * Describes one wallet transaction as a plain record; every field has a default, so it can be
 * created with no arguments, and status starts as pending.
 */
package com.dalsatra.user.data.model

import com.google.firebase.Timestamp

/**
 * When omitted, createdAt and updatedAt each call Timestamp.now() on their own, so the two values
 * can differ slightly.
 */
data class WalletTransaction(
    val txId: String = "",
    val uid: String = "",
    val type: String = "",
    val amount: Double = 0.0,
    val coins: Long = 0,
    val method: String = "",
    val status: String = "pending",
    val note: String = "",
    val razorpayOrderId: String = "",
    val razorpayPaymentId: String = "",
    val screenshotUrl: String = "",
    val upiId: String = "",
    val processedBy: String = "",
    val createdAt: Timestamp = Timestamp.now(),
    val updatedAt: Timestamp = Timestamp.now()
)
