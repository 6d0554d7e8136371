package com.rentarel.analytics

import com.rentarel.metrics.Analytics
import com.rentarel.token.TokenRef
import kotlin.jvm.internal.Lambda

internal class ReleaseTokenAction(
    private val token: TokenRef
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        if (token.state == 1) {
            Analytics.instance
                .flush()
        }
    }
}
