/*
 * Checks that the first app start records exactly one first-launch event in WizardDatabase, and
 * that running EventScheduler.start again adds no second one. AppLog is left uninitialised so the
 * event stays in the store, where it can be counted.
 */
package com.rentarel.tracking

import com.rentarel.tracker.database.WizardDatabase
import com.rentarel.host.idleAllLoopers
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        // The start's scheduler runs on background loopers; idling them lets the first launch be
        // stored.
        idleAllLoopers()
        assertEquals(1, firstLaunches())

        // Started again with null; the count must stay 1.
        EventScheduler.start(null)
        idleAllLoopers()
        assertEquals(1, firstLaunches())
    }

    // the first launch is the one event tracked with no values
    private fun firstLaunches(): Int = Executors.newSingleThreadExecutor().submit<Int> {
        // Rows whose "value" object has no entries are counted; JSONObject throws if a row's data
        // lacks that object.
        WizardDatabase.getDatabase().trackerDao().getAll().count { JSONObject(it.data).getJSONObject("value").length() == 0 }
    }.get()

}
