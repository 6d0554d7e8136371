package com.rentarel.tracking

import android.os.Looper
import com.rentarel.tracker.database.WizardDatabase
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start runs EventScheduler.start: the first start tracks the first launch (kept in the event
 * store, AppLog being unset here); a later start tracks it no more.
 */
@RunWith(RobolectricTestRunner::class)
// an own sandbox (a fresh class loader for the app): a first start of the app whose AppLog is not ready yet
@Config(instrumentedPackages = ["com.rentarel.tracking"])
class FirstLaunchTest {

    companion object {
        private var appLogId: String? = null

        @BeforeClass @JvmStatic
        fun startWithoutAppLog() { appLogId = System.clearProperty("crimson.applog.appId") }

        @AfterClass @JvmStatic
        fun restore() { appLogId?.let { System.setProperty("crimson.applog.appId", it) } }
    }

    @Test
    fun firstLaunchIsTrackedOnTheFirstStartOnly() {
        idleAll()
        assertEquals(1, firstLaunches())

        EventScheduler.start(null)
        idleAll()
        assertEquals(1, firstLaunches())
    }

    // the first launch is the one event tracked with no values
    private fun firstLaunches(): Int = Executors.newSingleThreadExecutor().submit<Int> {
        WizardDatabase.getDatabase().trackerDao().getAll().count { JSONObject(it.data).getJSONObject("value").length() == 0 }
    }.get()

    private fun idleAll() {
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
        ShadowLooper.idleMainLooper()
    }
}
