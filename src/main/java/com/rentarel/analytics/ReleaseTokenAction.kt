package com.rentarel.analytics

import com.rentarel.model.ResponseData
import com.rentarel.rate.RatePrompt
import kotlin.jvm.internal.Lambda

internal class ReleaseTokenAction(
    private val token: ResponseData
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        if (token.reportFlag == 1) {
            RatePrompt.show()
        }
    }
}
