/*
 * Restores the saved user info from MMKV into RemoteConfigHolder at start, then starts the
 * asynchronous login-key fetch, and lets screens know of changes through ResultChannel.
 */
package com.rentarel.login

import com.rentarel.common.MmkvStore
import com.rentarel.dialogs.RemoteConfigHolder
import com.rentarel.dialogs.ResultChannel
import com.rentarel.dialogs.RewardResult
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.strings.StringDecoder

/** The logged-in user: the user info the backend last returned, kept in MMKV by CherryServiceWrapper. */
object LoginStore {

    /** Loads the kept user info and starts the boot handshake (settings, login or user info, integrity report). */
    fun initialize() {
        // Reload comes first, so screens see the cached user info while the fetch is under way;
        // the fetch's result is ignored here.
        reload()
        CherryServiceWrapper.fetchLoginKeyAsync { }
    }

    /** Parses the kept user info into RemoteConfigHolder. */
    fun reload() {
        val userInfo = MmkvStore.getString(StringDecoder.decode("", ""))
        // Nothing stored yet: RemoteConfigHolder is left as it is.
        if (userInfo.isNullOrEmpty()) return
        try {
            RemoteConfigHolder.setConfig(userInfo)
        } catch (e: Exception) {
            // Unparseable user info is only logged, and start-up goes on.
            e.printStackTrace()
        }
    }

    /** Tells the open screens that the user info changed. */
    fun notifyChanged() {
        // tryEmit does not suspend, and its result is ignored, so an event the flow cannot take is
        // dropped.
        ResultChannel.events.tryEmit(RewardResult.Empty)
    }
}
