/*
 * Reports elapsed-time milestone events from a background HandlerThread, measuring from a start
 * time read from MmkvStore. start records a time and tracks an event on first run, then starts the
 * thread. The thread's handler calls sendDueEvents and reposts itself until four stored keys all
 * exist, then quits. Each milestone (5 minutes, 30 minutes, one day, and one day while enabled) is
 * guarded by a stored boolean, so it is tracked once. The day milestones may also send Adjust
 * events with tokens from the config.
 */
package com.rentarel.tracking

import android.os.Handler
import android.os.HandlerThread
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.rentarel.sdkinit.SdkInitializer
import com.rentarel.common.MmkvStore
import com.rentarel.strings.StringDecoder
import com.rentarel.tracker.EventTracker
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

object EventScheduler {
    @JvmField
    val TAG = StringDecoder.decode("", "")

    /**
     * Stays null until start runs, so reschedule does nothing before then.
     */
    private var handler: Handler? = null
    /**
     * Held in memory only; the fourth milestone needs it true when a check runs.
     */
    private var enabled = false
    private var config: SdkInitializer.Config.UserLifeConfig? = null

    /**
     * 启动定时任务
     */
    fun start(config: SdkInitializer.Config.UserLifeConfig?) {
        this.config = config
        if (MmkvStore.contains(StringDecoder.decode("", ""))) {
            startHandlerThread()
        } else {
            val now = System.currentTimeMillis()
            MmkvStore.put(StringDecoder.decode("", ""), now)
            EventTracker.trackPairs(StringDecoder.decode("", ""))
            startHandlerThread()
        }
    }

    /**
     * 重新调度
     */
    fun reschedule() {
        // Dropping the pending delayed check before sending one now keeps a single check loop
        // running instead of two.
        handler?.removeMessages(0)
        handler?.sendEmptyMessage(0)
    }

    /**
     * 获取记录的起始时间
     */
    fun getStartTime(): Long {
        return when {
            MmkvStore.contains(StringDecoder.decode("", "")) -> {
                MmkvStore.getLong(StringDecoder.decode("", ""))
            }
            else -> System.currentTimeMillis()
        }
    }

    /**
     * 获取已过时间
     * @return long
     */
    fun getElapsedTime(): Long {
        return System.currentTimeMillis() - getStartTime()
    }

    /**
     * 设置是否开启24小时回传
     * @param enabled Boolean
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * 在后台线程中定时检查，直到所有节点都已上报
     */
    private fun startHandlerThread() {
        val handlerThread = HandlerThread(StringDecoder.decode("", ""))
        handlerThread.start()
        handler = Handler(handlerThread.looper) {
            // The first missing key in order sets the delay: one minute while the first is
            // missing, five minutes after that.
            if (!MmkvStore.contains(StringDecoder.decode("", ""))) {
                sendDueEvents()
                handler!!.sendEmptyMessageDelayed(0, TimeUnit.MINUTES.toMillis(1))
                return@Handler true
            }
            if (!MmkvStore.contains(StringDecoder.decode("", ""))) {
                sendDueEvents()
                handler!!.sendEmptyMessageDelayed(0, TimeUnit.MINUTES.toMillis(5))
                return@Handler true
            }
            if (!MmkvStore.contains(StringDecoder.decode("", ""))) {
                sendDueEvents()
                handler!!.sendEmptyMessageDelayed(0, TimeUnit.MINUTES.toMillis(5))
                return@Handler true
            }
            if (!MmkvStore.contains(StringDecoder.decode("", ""))) {
                sendDueEvents()
                handler!!.sendEmptyMessageDelayed(0, TimeUnit.MINUTES.toMillis(5))
                return@Handler true
            }
            // Once every key exists nothing is reposted, so quitting the looper ends the thread.
            handlerThread.quitSafely()
            true
        }
        handler!!.sendEmptyMessage(0)
    }

    /**
     * 按已过时间上报各节点事件，每个节点只上报一次
     */
    private fun sendDueEvents() {
        val elapsed = getElapsedTime()
        // toMinutes truncates: 4 minutes 59 seconds gives 4, so this milestone waits for the next
        // check.
        if (TimeUnit.MILLISECONDS.toMinutes(elapsed) >= 5) {
            if (!MmkvStore.getBoolean(StringDecoder.decode("", ""))) {
                // The flag is written before tracking, so a throw during tracking does not cause a
                // repeat on a later check.
                MmkvStore.put(StringDecoder.decode("", ""), true)
                EventTracker.track(StringDecoder.decode("", ""), LinkedHashMap<String, String>().apply { put(StringDecoder.decode("", ""), StringDecoder.decode("", "")) })
            }
        }
        if (TimeUnit.MILLISECONDS.toMinutes(elapsed) >= 30) {
            if (!MmkvStore.getBoolean(StringDecoder.decode("", ""))) {
                MmkvStore.put(StringDecoder.decode("", ""), true)
                EventTracker.track(StringDecoder.decode("", ""), LinkedHashMap<String, String>().apply { put(StringDecoder.decode("", ""), StringDecoder.decode("", "")) })
            }
        }
        // Example: at 40 minutes elapsed, the 5- and 30-minute milestones fire if unflagged, while
        // toDays stays 0 until 24 hours pass.
        if (TimeUnit.MILLISECONDS.toDays(elapsed) >= 1) {
            if (!MmkvStore.getBoolean(StringDecoder.decode("", ""))) {
                MmkvStore.put(StringDecoder.decode("", ""), true)
                EventTracker.track(StringDecoder.decode("", ""), LinkedHashMap<String, String>().apply { put(StringDecoder.decode("", ""), StringDecoder.decode("", "")) })
                val user = config
                if (user != null) {
                    // A null needReportAdjust24HNormal counts as false, and a null or empty token
                    // sends nothing to Adjust.
                    if (user.needReportAdjust24HNormal == true) {
                        if (!user.adjust24HNormalToken.isNullOrEmpty()) {
                            Adjust.trackEvent(AdjustEvent(user.adjust24HNormalToken))
                        }
                    }
                }
            }
        }
        // This milestone also requires enabled, so it can fire on a later check after
        // setEnabled(true).
        if (TimeUnit.MILLISECONDS.toDays(elapsed) >= 1 && enabled) {
            if (!MmkvStore.getBoolean(StringDecoder.decode("", ""))) {
                MmkvStore.put(StringDecoder.decode("", ""), true)
                EventTracker.track(StringDecoder.decode("", ""), LinkedHashMap<String, String>().apply { put(StringDecoder.decode("", ""), StringDecoder.decode("", "")) })
                val user = config
                if (user != null && user.needReportAdjust24HForeground == true) {
                    if (!user.adjust24HForegroundToken.isNullOrEmpty()) {
                        Adjust.trackEvent(AdjustEvent(user.adjust24HForegroundToken))
                    }
                }
            }
        }
    }
}
