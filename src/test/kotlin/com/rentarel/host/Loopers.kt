/*
 * Runs queued work on every background looper first, then on the main looper, so that results the
 * background loopers post to main are handled in the same call.
 */
package com.rentarel.host

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Runs what is queued on the background loopers, then on the main looper. */
fun idleAllLoopers() {
    ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach {
        // the scheduler's looper quits once every milestone is sent; one whose thread has ended has nothing to run
        try { shadowOf(it).idle() } catch (e: IllegalStateException) { it.thread.join(1000); if (it.thread.isAlive) throw e }
    }
    // The main looper goes last, so it also runs what the background loopers just posted to it.
    ShadowLooper.idleMainLooper()
}
