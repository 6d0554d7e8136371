/*
 * Reports, per placement, whether a group of ads loaded or failed, and flags whether that group
 * was the first.
 */
package com.rentarel.ads

 interface UnitLoadCallback<T : com.rentarel.ads.AdAdapter> {
    /**
     * 一组广告加载完成回调。
     * @param isFirstUnit 是否为首个加载单元
     * @param placement 坑位
     */
    fun onUnitLoaded(isFirstUnit: Boolean, placement: String)

    /**
     * 一组广告加载失败回调。
     * @param isFirstUnit 是否为首个加载单元
     * @param placement 坑位
     */
    fun onUnitFailed(isFirstUnit: Boolean, placement: String)
}
