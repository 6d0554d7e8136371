/*
 * After a coin reward, shows the rate prompt only when the reply's reportFlag is 1; any other
 * value does nothing.
 */
package com.rentarel.analytics

import com.rentarel.model.ResponseData
import com.rentarel.rate.RatePrompt
import kotlin.jvm.internal.Lambda

internal class DoubleCoinRewardDoneAction(
    private val data: ResponseData
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        if (data.reportFlag == 1) {
            RatePrompt.show()
        }
    }
}
