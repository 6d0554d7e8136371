/*
 * Writes whether READ_PHONE_STATE is granted, as a boolean, into the AppLog user profile.
 */
package com.rentarel.service

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils
import com.bytedance.applog.AppLog
import org.json.JSONObject

/** The runtime permission the device report rests on (phone state, for the SIM info). */
object PermissionStatus {

    /** Puts whether the phone-state permission is granted into the analytics profile. */
    fun syncStatus() {
        // The check reflects the grant at the moment of the call, so a grant made later shows only
        // after another call.
        val granted = ContextCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED
        AppLog.profileSet(JSONObject().put("phone_state_permission", granted))
    }
}
