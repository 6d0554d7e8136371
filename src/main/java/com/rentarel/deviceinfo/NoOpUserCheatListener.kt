/*
 * A UserCheatListener that ignores every change of the blocked state.
 */
package com.rentarel.deviceinfo

class NoOpUserCheatListener : UserCheatListener {
    override fun onChanged(blocked: Boolean) = Unit
}
