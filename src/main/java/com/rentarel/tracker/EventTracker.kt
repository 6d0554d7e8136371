/*
 * Sends analytics events to AppLog from one background HandlerThread. track and trackPairs stamp
 * each event with a creation time and post message 2. Until flush posts message 1 and the stored
 * events are replayed, each event is saved as JSON in the database instead. After the replay,
 * ready is set and new events go straight to AppLog, each with its creation and send times added.
 */
package com.rentarel.tracker

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.bytedance.applog.AppLog
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.rentarel.eventstore.EventEntity
import com.rentarel.tracker.database.WizardDatabase
import com.rentarel.strings.StringDecoder
import org.json.JSONObject

object EventTracker : com.rentarel.deviceinfo.EventTracker {

    @JvmField
    val KEY_EVENT_NAME = StringDecoder.decode("", "")
    @JvmField
    val KEY_CREATE_TIME = StringDecoder.decode("", "")
    @JvmField
    val KEY_EVENT_TIME = StringDecoder.decode("", "")

    /**
     * Stored through Gson, so renaming a SerializedName value would stop rows written earlier from
     * parsing back into this class.
     */
    data class EventRecord(
        @field:SerializedName("key") val key: String,
        @field:SerializedName("value") val value: Map<String, Any?>,
        @field:SerializedName("createTime") val createTime: Long
    )

    private var handler: Handler? = null

    private val gson = Gson()

    /**
     * Set only on the handler thread once the replay ends, and never reset to false.
     */
    @Volatile
    private var ready = false

    /**
     * Written from any caller thread and read on the handler thread in reportEvent.
     */
    private var enabled = true

    private fun handleMessage(msg: Message): Boolean {
        // Message 1 replays stored events, message 2 carries one EventRecord, and other codes are
        // ignored.
        when (msg.what) {
            1 -> flushStoredEvents()
            2 -> {
                val record = msg.obj as EventRecord
                // Until stored events are flushed, new events are persisted instead of reported
                if (!ready) {
                    saveEvent(record)
                } else {
                    reportEvent(record)
                }
            }
            else -> {}
        }
        return true
    }

    private fun reportEvent(eventRecord: EventRecord) {
        val json = JSONObject()
        // Each value is put separately, so a value JSONObject rejects, such as a NaN double, drops
        // only that key.
        for (key in eventRecord.value.keys) {
            try {
                json.put(key, eventRecord.value[key])
            } catch (_: Exception) {
            }
        }
        try {
            // Added after the caller's keys, so these two overwrite same-named map entries.
            json.put(KEY_CREATE_TIME, eventRecord.createTime)
            json.put(KEY_EVENT_TIME, System.currentTimeMillis())
            if (enabled) {
                AppLog.onEventV3(eventRecord.key, json)
            }
        } catch (_: Exception) {
        }
    }

    private fun flushStoredEvents() {
        // Runs on the handler thread, so events posted meanwhile wait in the queue and are
        // reported directly afterwards.
        val entities = WizardDatabase.getDatabase().trackerDao().getAll()
        if (entities.isEmpty()) {
            ready = true
            return
        }
        for (entity in entities) {
            try {
                // An exception here skips the delete, so that row stays stored.
                val record = gson.fromJson(entity.data, EventRecord::class.java)
                reportEvent(record)
                WizardDatabase.getDatabase().trackerDao().delete(entity)
            } catch (e: Exception) {
            }
        }
        ready = true
    }

    private fun saveEvent(eventRecord: EventRecord) {
        val json = gson.toJson(eventRecord)
        val entity = EventEntity(0, json)
        try {
            WizardDatabase.getDatabase().trackerDao().insert(entity)
        } catch (_: Exception) {
        }
    }

    fun flush() {
        handler?.obtainMessage(1)?.sendToTarget()
    }

    override fun track(key: String, map: Map<String, Any?>) {
        val msg = handler?.obtainMessage(2) ?: return
        // The creation time is taken on the caller's thread, while the event time is added only
        // when reported, so for a replayed event the two can differ widely.
        msg.obj = EventRecord(key, map, System.currentTimeMillis())
        msg.sendToTarget()
    }

    fun trackPairs(key: String, vararg pairs: Pair<String, Any?>) {
        val map = mutableMapOf<String, Any?>()
        for (pair in pairs) {
            try {
                // A later pair with the same key overwrites an earlier one.
                map[pair.first] = pair.second
            } catch (_: Exception) {
            }
        }
        val msg = handler?.obtainMessage(2) ?: return
        msg.obj = EventRecord(key, map, System.currentTimeMillis())
        msg.sendToTarget()
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    /**
     * Runs on first access to the object, so the thread and handler exist before any track or
     * flush call.
     */
    init {
        val ht = HandlerThread(StringDecoder.decode("", ""))
        ht.start()
        handler = Handler(ht.looper) { msg -> handleMessage(msg) }
    }
}
