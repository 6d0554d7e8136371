/*
 * Caches the device model, manufacturer and SDK level from Build on first access.
 */
package com.rentarel.deviceinfo

import android.os.Build

object DeviceInfo {
    val model: String by lazy { Build.MODEL }
    val manufacturer: String by lazy { Build.MANUFACTURER }
    val sdkVersion: Int by lazy { Build.VERSION.SDK_INT }
}
