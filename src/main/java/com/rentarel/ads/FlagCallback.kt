package com.rentarel.ads

 interface FlagCallback<T : com.rentarel.ads.AdAdapter> {
    /**
     * 广告加载完成回调。
     * @param success 广告是否加载成功
     * @param info 附加信息
     */
    fun onLoadFinished(success: Boolean, info: String)

    /**
     * 广告展示完成回调。
     * @param success 广告是否展示成功
     * @param info 附加信息
     */
    fun onShowFinished(success: Boolean, info: String)
}
