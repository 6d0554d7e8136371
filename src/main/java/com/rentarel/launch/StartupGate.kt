/*
 * Tells start-up code whether it is running in the app's main process, judged by the current
 * process's name.
 */
package com.rentarel.launch

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.blankj.utilcode.util.Utils

/**
 * Start-up runs in the app's own process only, not in its other processes.
 */
object StartupGate {

    fun shouldStart(): Boolean {
        val app = Utils.getApp()
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val process = manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }
        // No process list, or no entry for this pid, still counts as the main process; a process
        // named package:sync does not.
        return process == null || process.processName == app.packageName
    }
}
