/*
 * Passing b before a reverses the natural order of createdAt, so the latest transaction sorts
 * first.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.data.model.WalletTransaction

class TransactionNewestFirstComparator : Comparator<WalletTransaction> {
    override fun compare(a: WalletTransaction, b: WalletTransaction): Int =
        compareValues(b.createdAt, a.createdAt)

}
