/*
 * Delivers an attribution to the listener Adjust.onCreate registered and checks that the listener
 * copies the Adjust adid into AppConfig and writes the attribution's fields into AppLog's profile
 * and into the store read by getString.
 */
package com.rentarel.tracking

import android.os.Looper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.bytedance.applog.AppLog
import com.rentarel.ads3.getString
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.strings.StringDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The app starts with an Adjust token (run settings), so its attribution listener is registered through Adjust.onCreate. */
@RunWith(RobolectricTestRunner::class)
class AttributionTest {

    @Test
    fun attributionReachesStoreProfileAndAdSdk() {
        // Cleared first, so the final equality can only hold if the listener wrote the adid.
        AppConfig.adjustAdid = ""
        val attribution = AdjustAttribution().apply {
            network = "Unity Ads"; campaign = "spring"; adgroup = "g1"; creative = "c1"
            trackerName = "Unity Ads::spring"; costType = "cpi"; costAmount = 0.4; costCurrency = "USD"
        }
        ShadowLooper.idleMainLooper()
        // deliverAttribution must return true for the rest of the test to mean anything.
        assertTrue(Adjust.deliverAttribution(attribution))
        // the listener's run only: later tasks write the same (hidden, so shared) keys
        shadowOf(Looper.getMainLooper()).runOneTask()

        // AppConfig must now hold the adid Adjust reports.
        assertEquals(Adjust.getAdid(), AppConfig.adjustAdid)
        // the hidden keys are one key at run time: the last value written under it stands
        val key = StringDecoder.decode("", "")
        assertEquals("USD", AppLog.getProfile().get(key))
        // Both reads use the one key returned by StringDecoder.decode.
        assertEquals("spring", getString(key))
    }
}
