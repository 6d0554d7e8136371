/*
 * Copies AppLog identifiers into AppConfig. Both the first id load and later remote id changes
 * read the current ssid and device id back from AppLog and store them, while the A/B and remote
 * config callbacks do nothing.
 */
package com.rentarel.tracker

import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.rentarel.deviceinfo.AppConfig
import org.json.JSONObject

internal class AppLogObserver : IDataObserver {
    override fun onAbVidsChange(vids: String, extVids: String) {
    }

    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        // Reads the ids from AppLog instead of the parameters, and the iid is not stored.
        AppConfig.setIds(AppLog.getSsid(), AppLog.getDid())
    }

    override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
    }

    override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
    }

    override fun onRemoteIdGet(
        changed: Boolean,
        oldDid: String?,
        newDid: String,
        oldIid: String,
        newIid: String,
        oldSsid: String,
        newSsid: String
    ) {
        // Runs even when changed is false, so AppConfig is rewritten on every callback.
        AppConfig.setIds(AppLog.getSsid(), AppLog.getDid())
    }
}
