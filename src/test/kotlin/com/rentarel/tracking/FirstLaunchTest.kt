package com.rentarel.tracking

import android.os.Looper
import com.rentarel.tracker.database.WizardDatabase
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start runs EventScheduler.start: the first start tracks the first launch (kept in the event
 * store, AppLog being unset here); a later start tracks it no more.
 */
@RunWith(RobolectricTestRunner::class)
class FirstLaunchTest {

    companion object {
        // this class's JVM only (one per test class)
        @BeforeClass @JvmStatic
        fun startWithoutAppLog() { System.clearProperty("crimson.applog.appId") }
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
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach {
            // the scheduler's looper quits once every milestone is sent; one whose thread has ended has nothing to run
            try { shadowOf(it).idle() } catch (e: IllegalStateException) { it.thread.join(1000); if (it.thread.isAlive) throw e }
        }
        ShadowLooper.idleMainLooper()
    }
}
