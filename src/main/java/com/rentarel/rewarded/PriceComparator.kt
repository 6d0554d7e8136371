/*
 * Orders ads by eCPM after casting to AdDisplay; null ads and eCPMs sort lowest.
 */
package com.rentarel.rewarded

/**
 * 竞价比较器
 */
class PriceComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues((first as AdDisplay?)?.getEcpm(), (second as AdDisplay?)?.getEcpm())
    }
}
