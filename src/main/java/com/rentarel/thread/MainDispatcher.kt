/*
 * Wraps one lazily created main-looper Handler so work can be posted from any thread.
 */
package com.rentarel.thread

import android.os.Handler
import android.os.Looper
import androidx.core.os.HandlerCompat

/**
 * The one main-thread Handler: what one caller posts, another can remove.
 */
object MainDispatcher {

    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    fun postDelayed(delayMillis: Long, task: Runnable) {
        handler.postDelayed(task, delayMillis)
    }

    fun postDelayed(token: Any, delayMillis: Long, block: () -> Unit) {
        // Tagging with token lets handler.removeCallbacksAndMessages(token) cancel every block
        // posted under it.
        HandlerCompat.postDelayed(handler, block, token, delayMillis)
    }
}
