/*
 * Holds the single tag used by this package's Log.d calls.
 */
package com.rentarel.rewarded

internal object LogTag {
    /** 工程内打印标签 */
    private val TAG = ""
    fun getTag(): String = TAG
}
