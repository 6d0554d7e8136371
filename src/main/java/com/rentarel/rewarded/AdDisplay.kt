/*
 * Extends AdAdapter with showing the ad on an Activity and registering a RewardedAdListener.
 */
package com.rentarel.rewarded

import android.app.Activity
import com.rentarel.ads.AdAdapter
import com.rentarel.ads.RewardedAdListener

/**
 * 广告数据展示
 */
interface AdDisplay : AdAdapter {
    fun show(activity: Activity)
    //设置广告展示回调
    fun onAdResult(rewardedListener: RewardedAdListener)
}
