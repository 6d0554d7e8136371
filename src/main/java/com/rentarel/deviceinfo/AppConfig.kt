/*
 * Holds process-wide settings that ApiClient and other classes read when building requests.
 * configure sets most values at once and setIds later replaces only ssid and did; until configure
 * runs the defaults apply, such as an empty baseUrl, appId 1, and reportSimInfo and verboseLogging
 * both on. Most setters are private, so those fields change only through these two methods, while
 * deviceId, adjustAdid and googleAdId stay writable from anywhere.
 */
package com.rentarel.deviceinfo

object AppConfig {
    var baseUrl: String = ""
        private set
    var appId: Int = 1
        private set
    var dtu: String = ""
        private set
    var versionCode: Int = 1
        private set
    var versionName: String = ""
        private set
    var launchTimeMillis: Long = 0L
        private set
    var encryptKey: String = ""
        private set
    var ssid: String = ""
        private set
    var did: String = ""
        private set
    var deviceId: String = ""
    var adjustAdid: String = ""
    /**
     * No method here assigns it and its setter is private, so it keeps this initial value.
     */
    var timeZoneOffset: String = com.rentarel.strings.StringDecoder.decode("", "")
        private set
    val configKey: String = com.rentarel.strings.StringDecoder.decode("", "")
    var country: String = ""
        private set
    var language: String = ""
        private set
    var reportSimInfo: Boolean = true
        private set
    var verboseLogging: Boolean = true
        private set
    var googleAdId: String = ""
    /**
     * No-op defaults let callers use the tracker and listener before configure runs.
     */
    var eventTracker: EventTracker = NoOpEventTracker()
        private set
    var userCheatListener: UserCheatListener = NoOpUserCheatListener()
        private set

    /**
     * Lets the two ids be refreshed without passing every other setting again.
     */
    fun setIds(ssid: String, did: String) {
        this.ssid = ssid
        this.did = did
    }

    // googleAdId 参数不会被保存, 需通过属性单独设置
    fun configure(
        appId: Int,
        baseUrl: String,
        dtu: String,
        versionCode: Int,
        versionName: String,
        launchTimeMillis: Long,
        encryptKey: String,
        ssid: String,
        did: String,
        deviceId: String,
        adjustAdid: String,
        googleAdId: String,
        country: String,
        language: String,
        reportSimInfo: Boolean,
        verboseLogging: Boolean,
        eventTracker: EventTracker,
        userCheatListener: UserCheatListener
    ) {
        this.appId = appId
        this.baseUrl = baseUrl
        this.dtu = dtu
        this.versionCode = versionCode
        this.versionName = versionName
        // ApiClient subtracts this from System.currentTimeMillis to report uptime, so it is on the
        // epoch-millisecond scale.
        this.launchTimeMillis = launchTimeMillis
        this.encryptKey = encryptKey
        this.ssid = ssid
        this.did = did
        this.deviceId = deviceId
        this.adjustAdid = adjustAdid
        this.country = country
        this.language = language
        this.reportSimInfo = reportSimInfo
        this.verboseLogging = verboseLogging
        this.eventTracker = eventTracker
        this.userCheatListener = userCheatListener
    }
}
