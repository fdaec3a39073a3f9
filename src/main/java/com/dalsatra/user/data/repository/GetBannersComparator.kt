/*
 * Sorts banners into ascending order of their order field, lowest first.
 */
package com.dalsatra.user.data.repository

import com.dalsatra.user.data.model.BannerItem

class GetBannersComparator : Comparator<BannerItem> {
    override fun compare(a: BannerItem, b: BannerItem) = a.order.compareTo(b.order)

}
