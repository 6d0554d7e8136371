/*
 * Implements b by passing each left-application notification to an optional EventBus as an open
 * event tagged with the placement reference id.
 */
package com.rentarel.mraid

import com.rentarel.events.EventBus
import com.vungle.ads.internal.util.a.b

class LeftApplicationForwarder(
    private val bus: EventBus?,
    private val placementRefId: String?
) : b {

    override fun onLeftApplication() {
        // When bus is null, the notification is dropped.
        bus?.onNext(
            "open",
            "adLeftApplication",
            placementRefId
        )
    }
}
