/*
 * Sorts add-money offers from the smallest amount to the largest.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.data.model.AddMoneyOffer

class ObserveOffersComparator : Comparator<AddMoneyOffer> {
    override fun compare(a: AddMoneyOffer, b: AddMoneyOffer) = a.amount.compareTo(b.amount)
}
