/*
 * Writes mediation start and the first rewarded ad's eCPM to the Android log at info level.
 */
package com.rentarel.mediation

import android.util.Log

/** Logs mediation milestones. */
object MediationLogger {
    private const val TAG = "Mediation"

    fun logInitialized() {
        Log.i(TAG, "initialized")
    }

    fun logEcpm(ecpm: Double) {
        Log.i(TAG, "first rewarded eCPM $ecpm")
    }
}
