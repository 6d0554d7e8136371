/*
 * Forwards AppLog identifiers to Adjust. registerObserver adds an AppLog data observer. Both its
 * local id-load callback and its remote-id callback pass the ids, with a decoded key, to
 * dispatchIds. dispatchIds logs one AppLog event when that key matches a decoded constant. It also
 * adds each non-empty id, plus the AppLog user unique id, as an Adjust session callback parameter.
 * Remote config, A/B config and vid callbacks do nothing.
 */
package com.rentarel.analytics2

import android.os.Bundle
import com.adjust.sdk.Adjust
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.rentarel.strings.StringDecoder
import org.json.JSONObject

// Reports the ids as an AppLog event (for the matching key) and as Adjust session callback parameters.
private fun dispatchIds(
    key: String,
    did: String,
    iid: String,
    ssid: String
) {
    // Each pair is a decoded name and its value. The same name serves as the Bundle key for the
    // event and as the Adjust parameter key.
    val kvpPlat = StringDecoder.decode("", "") to key
    val kvpDid = StringDecoder.decode("", "") to did
    val kvpIid = StringDecoder.decode("", "") to iid
    val kvpSsid = StringDecoder.decode("", "") to ssid
    // Read at dispatch time, so it is whatever user id AppLog holds when the callback fires.
    val kvpUuid = StringDecoder.decode("", "") to AppLog.getUserUniqueID()

    // Only the event depends on the key match; the Adjust parameters below are added whatever key
    // is passed.
    if (StringDecoder.decode("","") == key) {
        AppLog.onEventV3(
            StringDecoder.decode("", ""),
            Bundle().apply {
                putPair(this, kvpPlat)
                putPair(this, kvpDid)
                putPair(this, kvpIid)
                putPair(this, kvpSsid)
                putPair(this, kvpUuid)
            }
        )
    }

    // Each id is added to Adjust only when its value is non-empty.
    if (kvpDid.second.isNotEmpty()) {
        Adjust.addSessionCallbackParameter(kvpDid.first, kvpDid.second)
    }

    if (kvpIid.second.isNotEmpty()) {
        Adjust.addSessionCallbackParameter(kvpIid.first, kvpIid.second)
    }

    if (kvpSsid.second.isNotEmpty()) {
        Adjust.addSessionCallbackParameter(kvpSsid.first, kvpSsid.second)
    }

    if (kvpUuid.second.isNotEmpty()) {
        Adjust.addSessionCallbackParameter(kvpUuid.first, kvpUuid.second)
    }
}

fun registerObserver() {
    AppLog.addDataObserver(object : IDataObserver {
        override fun onIdLoaded(
            did: String,
            iid: String,
            ssid: String
        ) {
            dispatchIds(StringDecoder.decode("", ""), did, iid, ssid)
        }

        // Only the new ids are used; the changed flag and old values are ignored, so dispatch runs
        // even when nothing changed.
        override fun onRemoteIdGet(
            changed: Boolean,
            oldDid: String?,
            newDid: String,
            oldIid: String,
            newIid: String,
            oldSsid: String,
            newSsid: String
        ) {
            dispatchIds(
                StringDecoder.decode("", ""),
                newDid,
                newIid,
                newSsid
            )
        }

        override fun onRemoteConfigGet(isChanged: Boolean, changedConfig: JSONObject?) = Unit

        override fun onRemoteAbConfigGet(isChanged: Boolean, changedAbConfig: JSONObject) = Unit

        override fun onAbVidsChange(vids: String, extVids: String) = Unit
    })
}

private fun putPair(bundle: Bundle, kvp: Pair<String, String>) {
    bundle.putString(kvp.first, kvp.second)
}
