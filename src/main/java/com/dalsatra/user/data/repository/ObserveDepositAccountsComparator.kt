/*
 * Sorts deposit accounts ascending by their order field, so lower values come first.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.data.model.DepositAccount

class ObserveDepositAccountsComparator : Comparator<DepositAccount> {
    override fun compare(a: DepositAccount, b: DepositAccount) = a.order.compareTo(b.order)
}
