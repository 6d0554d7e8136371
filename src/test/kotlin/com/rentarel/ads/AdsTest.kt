/*
 * Robolectric tests of the ad stack: mediation's network pick from stored config, the interstitial
 * and rewarded loaders racing filled units, revenue reaching app listeners, and MRAID forwarding
 * and script loading. Ad SDK results are set up through fill and fail on ATFullScreenAd and
 * MaxFullscreenAd. Outcomes are read from the loader callbacks and from AppLog.EVENTS.
 */
package com.rentarel.ads

import android.os.Looper
import android.app.Activity
import com.anythink.core.api.ATFullScreenAd
import com.applovin.mediation.ads.MaxFullscreenAd
import com.bytedance.applog.AppLog
import com.rentarel.ads2.AdBean
import com.rentarel.events.EventBus
import com.rentarel.interstitial.InterstitialAd
import com.rentarel.manager.AdListener as AppAdListener
import com.rentarel.interstitial.InterstitialUnitLoader
import com.rentarel.mraid.LeftApplicationForwarder
import com.rentarel.mraid.MraidJsLoader
import com.rentarel.rewarded.AdDisplay
import com.rentarel.rewarded.AdLoadScheduler
import com.rentarel.settings.MraidVersion
import com.rentarel.storage.PathProvider
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Hidden strings are "" here, so every config key, network name and ad-format constant is "": an ad list entry
 * that the pacing accepts (non-empty unit, network and format) is never the format the loaders take, and the
 * on/off switch is on only while no config is stored. The tests therefore go as far as that allows: mediation
 * start and its network pick, and the loaders' race below the placement lists.
 */
// The ad code reads System.currentTimeMillis(): instrumented, it reads Robolectric's clock.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.rentarel.ads", "com.rentarel.interstitial", "com.rentarel.rewarded"])
class AdsTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Clears fills and failures queued by an earlier test, along with the recorded analytics
        // events.
        ATFullScreenAd.reset()
        MaxFullscreenAd.reset()
        AppLog.EVENTS.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Runs everything due on the main looper, which is where load results are delivered.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // A hidden network name ("") picks the first loader: TopOn for interstitials, MAX for rewarded ads.
    private fun bean(unit: String) = AdBean().apply { adUnitId = unit }

    /**
     * Appends loaded or failed plus the placement name, so a test can compare plain strings.
     */
    private fun <T : AdAdapter> results(into: MutableList<String>) = object : UnitLoadCallback<T> {
        override fun onUnitLoaded(isFirstUnit: Boolean, placement: String) { into += "loaded $placement" }
        override fun onUnitFailed(isFirstUnit: Boolean, placement: String) { into += "failed $placement" }
    }

    @Test
    fun mediationPicksItsNetworkFromTheStoredConfigAndAgainOnAttribution() {
        // The app's start (StartupManager.init) set the override config that initialize requires.
        assertTrue(AdSdkManager.isInitialized)
        // Counts events whose parameter under the decoded key is 1000001; each failed pick adds
        // one.
        val keyMissing = { AppLog.EVENTS.count { it.params.optInt("") == 1000001 } }
        assertEquals(0, keyMissing())

        // One network entry, written by the app's own writer: with its hidden name it is AppLovin, whose SDK key
        // (config, else manifest) is missing, so the pick ends in the "no key" report and no network is active.
        AdSdkManager.updateConfig("""{"":{"":[{}]}}""")
        assertEquals(1, keyMissing())
        // New attribution reruns the network pick, which fails the same way and adds a second
        // event.
        AdSdkManager.updateAttribution("Organic", "summer")
        assertEquals(2, keyMissing())
        assertTrue(AdSdkManager.getAdManager().providers.isEmpty())
    }

    @Test
    fun loadRaceKeepsTheBestPricedAdUntilItExpires() {
        // TopOn fills take a unit, an eCPM and a network id; top-b is the pricier at 5.0.
        ATFullScreenAd.fill("top-a", 2.0, 8)
        ATFullScreenAd.fill("top-b", 5.0, 28)
        // MAX fills give revenue per impression and a network name; max-c fails with code 204.
        MaxFullscreenAd.fill("max-a", 0.004, "Vungle")
        MaxFullscreenAd.fill("max-b", 0.001, "Mintegral")
        MaxFullscreenAd.fail("max-c", 204)
        val done = mutableListOf<String>()
        val interstitials = InterstitialUnitLoader(false, "inter", results<InterstitialAd>(done))
        interstitials.configure(listOf(bean("top-a"), bean("top-b")), 0, 0)
        interstitials.startLoad(activity)
        val rewarded = AdLoadScheduler(false, "reward", results<AdDisplay>(done))
        rewarded.setRequestConfig(listOf(bean("max-a"), bean("max-b"), bean("max-c")), 0, 0)
        rewarded.start(activity)
        // Nothing loads synchronously: results arrive only once the main looper runs.
        assertEquals(emptyList<String>(), done)
        val requested = AppLog.EVENTS.size

        idle()
        // The list is sorted because the two placements finish in no fixed order; max-c's failure
        // adds no failed reward entry.
        assertEquals(listOf("loaded inter", "loaded reward"), done.sorted())
        assertTrue(AppLog.EVENTS.size > requested) // each ad's tracker reports its load to AppLog
        val interstitial = interstitials.bestAd!!
        // The best interstitial is top-b, since 5.0 beats 2.0.
        assertEquals(5.0, interstitial.getEcpm(), 0.0)
        assertEquals("28", interstitial.getNetworkInfo().adNetwork)
        val reward = rewarded.pickBestAd()!!
        // MAX revenue per impression times 1000 gives the eCPM: 0.004 becomes 4.0 and beats
        // max-b's 1.0, and the small delta covers floating-point rounding.
        assertEquals(4.0, reward.getEcpm(), 1e-9)
        assertEquals("Vungle", reward.getNetworkInfo().adNetwork)
        // isUsable holds while the expiry window has not yet passed.
        assertTrue(interstitial.isUsable() && reward.isUsable())

        // Loaded ads are dropped 30 minutes on.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.MINUTES)
        assertNull(interstitials.bestAd)
        assertNull(rewarded.pickBestAd())
    }

    @Test
    fun aPaidImpressionReachesTheAppWithWhatItPaid() {
        MaxFullscreenAd.fill("max-a", 0.004, "Vungle")
        val rewarded = AdLoadScheduler(false, "reward", results<AdDisplay>(mutableListOf()))
        rewarded.setRequestConfig(listOf(bean("max-a")), 0, 0)
        rewarded.start(activity)
        idle()
        val paid = mutableListOf<Double>()
        // The listener is added after loading, so it sees only the revenue tracked below.
        AdSdkManager.addAdListener(object : AppAdListener {
            override fun onAdRevenue(session: AdSession, revenue: Double) { paid += revenue }
        })

        (rewarded.pickBestAd() as AbstractAdTracker).trackRevenue(0.004)
        // Revenue passes through as given, 0.004, and is not scaled to eCPM.
        assertEquals(listOf(0.004), paid)
    }

    @Test
    fun mraidForwardsLeavingTheAppAndWritesItsScript() {
        val events = mutableListOf<String>()
        LeftApplicationForwarder(object : EventBus {
            override fun onNext(event: String, value: String, placementRefId: String?) {
                events += "$event $value $placementRefId"
            }
        }, "ref-1").onLeftApplication()
        // The forwarder sends event open with value adLeftApplication and the placement ref given
        // at construction.
        assertEquals(listOf("open adLeftApplication ref-1"), events)

        val jsDir = File(activity.filesDir, "js")
        File(jsDir, "mraid_3").mkdirs()
        // The loader reads mraid.min.js from the folder named by MraidVersion.version under the
        // PathProvider's dir.
        File(jsDir, "mraid_3/mraid.min.js").writeText("window.mraid={};")
        MraidVersion.version = "mraid_3"
        val out = StringWriter()
        // The PrintWriter flushes automatically, so the script is already in the StringWriter when
        // it is read.
        MraidJsLoader.apply(PathProvider(jsDir), PrintWriter(out, true))
        // trim drops the line ending the writer may add.
        assertEquals("window.mraid={};", out.toString().trim())
    }
}
