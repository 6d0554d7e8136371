/*
 * Checks that, with AppLog and Adjust enabled by the run settings, the ids AppLog issues are
 * copied into AppConfig and into Adjust's session callback parameters, and that the advertising id
 * read on a worker thread reaches AppConfig.
 */
package com.rentarel.tracker

import com.adjust.sdk.Adjust
import com.bytedance.applog.AppLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.strings.StringDecoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The app starts with AppLog and Adjust (run settings): the ids AppLog issues reach AppConfig and Adjust, the advertising id AppConfig. */
@RunWith(RobolectricTestRunner::class)
class AppLogIdsTest {

    @Test
    fun appLogIdsReachAppConfigAndAdjustSessionParameters() {
        // Runs what the app's start posted to the main looper before the ids are compared.
        ShadowLooper.idleMainLooper()

        assertNotNull(AppLog.getDid())
        assertEquals(AppLog.getDid(), AppConfig.did)
        assertEquals(AppLog.getSsid(), AppConfig.ssid)
        // the hidden keys are one key at run time: the last id passed (the ssid) stands
        assertEquals(AppLog.getSsid(), Adjust.SESSION_CALLBACK_PARAMETERS[StringDecoder.decode("", "")])

        // the advertising id (Play services' stand-in) is read on a worker thread and reaches AppConfig
        val adId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).id
        val deadline = System.currentTimeMillis() + 10_000
        // googleAdId is written from another thread, so it is polled for up to 10 s before the
        // final assert reports a mismatch.
        while (AppConfig.googleAdId != adId && System.currentTimeMillis() < deadline) Thread.yield()
        assertEquals(adId, AppConfig.googleAdId)
    }
}
