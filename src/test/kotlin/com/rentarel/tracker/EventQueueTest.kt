/*
 * Checks that an event tracked before AppLog is ready is stored in WizardDatabase instead of sent,
 * and that after AppLogInitHelper.init it is sent exactly once and removed from the store. Both
 * loopers are idled after each step so that tracking, storing and flushing all complete before the
 * database and AppLog.EVENTS are read.
 */
package com.rentarel.tracker

import com.bytedance.applog.AppLog
import com.rentarel.eventstore.EventEntity
import com.rentarel.tracker.database.WizardDatabase
import com.rentarel.host.idleAllLoopers
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts without AppLog settings, so AppLog is not ready until AppLogInitHelper.init. */
@RunWith(RobolectricTestRunner::class)
class EventQueueTest {

    companion object {
        // this class's JVM only (one per test class)
        @BeforeClass @JvmStatic
        fun startWithoutAppLog() { System.clearProperty("crimson.applog.appId") }
    }

    @Test
    fun eventTrackedBeforeAppLogIsReadyIsKeptThenSentOnFlush() {
        EventTracker.trackPairs("switch_country", "country" to null, "from" to "list")
        // Tracking and storing may be posted to background loopers, so all of them are run before
        // the store is read.
        idleAllLoopers()
        assertTrue(stored().any { it.data.contains("switch_country") })
        // AppLog must not have received the event yet.
        assertTrue(AppLog.EVENTS.none { it.name == "switch_country" })

        // init is what flushes the stored events, so it must come after the event was tracked.
        AppLogInitHelper.init("10001", "store")
        idleAllLoopers()

        val sent = AppLog.EVENTS.filter { it.name == "switch_country" }
        assertEquals(1, sent.size)
        assertEquals("list", sent[0].params.getString("from"))
        // Once sent, the stored copy is removed.
        assertTrue(stored().isEmpty())
    }

    private fun stored(): List<EventEntity> =
        Executors.newSingleThreadExecutor().submit<List<EventEntity>> {
            WizardDatabase.getDatabase().trackerDao().getAll()
        }.get()

}
