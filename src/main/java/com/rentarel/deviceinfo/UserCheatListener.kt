/*
 * A callback told whether the user is now blocked each time that state changes.
 */
package com.rentarel.deviceinfo

/** 布尔状态变化回调接口 */
interface UserCheatListener {
    fun onChanged(blocked: Boolean)
}
