package com.rentarel.deviceinfo

object AppConfig {
    var appVersion: String = ""
        private set
    var versionCode: Int = 1
        private set
    var channelId: String = ""
        private set
    var platform: Int = 1
        private set
    var osVersion: String = ""
        private set
    var launchTimeMillis: Long = 0L
        private set
    var bootId: String = ""
        private set
    var oaid: String = ""
        private set
    var androidId: String = ""
        private set
    var userId: String = ""
    var deviceModel: String = ""
    var timeZoneOffset: String = com.rentarel.strings.StringDecoder.decode("", "")
        private set
    val configKey: String = com.rentarel.strings.StringDecoder.decode("", "")
    var manufacturer: String = ""
        private set
    var serial: String = ""
        private set
    var isDebuggable: Boolean = true
        private set
    var isEnabled: Boolean = true
        private set
    var buildId: String = ""
    var networkProvider: EventTracker = NoOpEventTracker()
        private set
    var listener: DeviceStateListener = NoOpFlagListener()
        private set

    fun setIds(oaid: String, androidId: String) {
        this.oaid = oaid
        this.androidId = androidId
    }

    // buildId 参数不会被保存, 需通过属性单独设置
    fun configure(
        versionCode: Int,
        appVersion: String,
        channelId: String,
        platform: Int,
        osVersion: String,
        launchTimeMillis: Long,
        bootId: String,
        oaid: String,
        androidId: String,
        userId: String,
        deviceModel: String,
        buildId: String,
        manufacturer: String,
        serial: String,
        isDebuggable: Boolean,
        isEnabled: Boolean,
        networkProvider: EventTracker,
        listener: DeviceStateListener
    ) {
        this.versionCode = versionCode
        this.appVersion = appVersion
        this.channelId = channelId
        this.platform = platform
        this.osVersion = osVersion
        this.launchTimeMillis = launchTimeMillis
        this.bootId = bootId
        this.oaid = oaid
        this.androidId = androidId
        this.userId = userId
        this.deviceModel = deviceModel
        this.manufacturer = manufacturer
        this.serial = serial
        this.isDebuggable = isDebuggable
        this.isEnabled = isEnabled
        this.networkProvider = networkProvider
        this.listener = listener
    }
}
