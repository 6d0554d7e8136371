package com.rentarel.tracker

import android.os.Looper
import com.bytedance.applog.AppLog
import com.rentarel.eventstore.EventEntity
import com.rentarel.tracker.database.WizardDatabase
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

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
        idleAll()
        assertTrue(stored().any { it.data.contains("switch_country") })
        assertTrue(AppLog.EVENTS.none { it.name == "switch_country" })

        AppLogInitHelper.init("10001", "store")
        idleAll()

        val sent = AppLog.EVENTS.filter { it.name == "switch_country" }
        assertEquals(1, sent.size)
        assertEquals("list", sent[0].params.getString("from"))
        assertTrue(stored().isEmpty())
    }

    private fun stored(): List<EventEntity> =
        Executors.newSingleThreadExecutor().submit<List<EventEntity>> {
            WizardDatabase.getDatabase().trackerDao().getAll()
        }.get()

    private fun idleAll() {
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach {
            // the scheduler's looper quits once every milestone is sent; one whose thread has ended has nothing to run
            try { shadowOf(it).idle() } catch (e: IllegalStateException) { it.thread.join(1000); if (it.thread.isAlive) throw e }
        }
        ShadowLooper.idleMainLooper()
    }
}
