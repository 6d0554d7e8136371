/*
 * Starts the app's analytics, attribution, anti-fraud and device-report services from one Config
 * put together with its nested Builder. A caller sets only the sub-configs it needs through
 * Builder setters, calls build(), then passes the result to initialize. initialize runs the steps
 * in a fixed order: user-lifetime scheduling, AppLog, Adjust, Solar, anti-fraud, advertising-ID
 * fetch and the ABC device report. AppLog, Adjust, Solar, anti-fraud and ABC are skipped when
 * their sub-config is null or a required key is empty, while the scheduler start and ID fetch
 * always run. initAbc sends the ABC report on its own, outside that sequence.
 */
package com.rentarel.sdkinit

import com.adjust.sdk.OnAttributionChangedListener
import com.blankj.utilcode.util.Utils
import com.rentarel.analytics2.AdjustTracker
import com.rentarel.analytics2.SolarTracker
import com.rentarel.antifraud.AntiFraudInitializer
import com.rentarel.tracker.AppLogInitHelper
import com.rentarel.tracker.EventTracker as AppLogReporter
import com.rentarel.deviceinfo.UserCheatListener
import com.rentarel.deviceinfo.EventTracker
import com.rentarel.service2.AdvertisingId
import com.rentarel.service2.DeviceInfo
import com.rentarel.strings.StringDecoder
import com.rentarel.tracking.EventScheduler

/**
 * SDK 初始化入口
 */
object SdkInitializer {

    @JvmField
    val logTag = StringDecoder.decode("", "")

    fun initialize(config: Config) {
        // UserLifeTimes 属性收集
        val userLifeConfig = config.userLifeConfig
        // This is called even when userLifeConfig is null, because the nullable value is passed
        // straight through, and it runs before every other service.
        EventScheduler.start(userLifeConfig)

        // AppLog 上报
        var appLogId = ""
        var channel = ""
        config.appLogConfig?.let {
            appLogId = it.appLogId
            channel = it.channel
            // Both id and channel must be non-empty. If either is blank, AppLog is not initialized
            // and the report switch is never applied.
            if (appLogId.isNotEmpty() && channel.isNotEmpty()) {
                AppLogInitHelper.init(appLogId, channel)
                // This re-reads config.appLogConfig, so here `it` is reportSwitch. That field is
                // copied from a non-null Boolean, so setEnabled always follows a successful
                // AppLogInitHelper.init.
                config.appLogConfig?.reportSwitch?.let {
                    AppLogReporter.setEnabled(it)
                }
            }
        }

        // Adjust初始化
        var appToken = ""
        config.adjustConfig?.let {
            appToken = it.adjustAppToken
            // An empty app token skips Adjust entirely, and the attribution listener is only
            // registered together with a usable token.
            if (appToken.isNotEmpty()) {
                AdjustTracker.initialize(appToken, it.onAttributionChangedListener)
            }
        }

        // Solar初始化
        var solarAppKey = ""
        config.solarConfig?.let {
            solarAppKey = it.solarAppKey
            if (solarAppKey.isNotEmpty()) {
                // Solar needs the application context from Utils.getApp() as well as a non-empty
                // key.
                SolarTracker.start(Utils.getApp(), solarAppKey)
            }
        }

        // 初始化防欺诈
        config.shuMeiConfig?.let {
            // App ID, organization and public key must all be non-null and non-empty. The host is
            // not checked, and a null host is passed on as an empty string.
            if (!it.shumeiAppID.isNullOrEmpty() && !it.shumeiOrganization.isNullOrEmpty() && !it.shumeiPublicKey.isNullOrEmpty()) {
                AntiFraudInitializer
                    .initialize(it.configHost ?: "", it.shumeiAppID, it.shumeiOrganization, it.shumeiPublicKey)
            }
        }

        // 获取ADID
        AdvertisingId.fetchAdId()

        // 初始化ABC上报
        config.abcConfig?.let {
            // This is the last step of initialize, and only a null abcConfig skips it.
            DeviceInfo.reportDevice(it)
        }

    }

    /**
     * 单独的ABC上报
     */
    fun initAbc(abcConfig: Config.AbcConfig) {
        // This makes the same reportDevice call as the end of initialize but starts no other
        // service, so calling both invokes reportDevice twice.
        DeviceInfo.reportDevice(abcConfig)
    }


    /**
     *  SDK字段归因参数说明
     */
    class Config private constructor(builder: Builder) {

        /**
         * Each field is read once from the builder when the Config is built, so later Builder
         * setter calls do not change an existing Config.
         */
        val userLifeConfig: UserLifeConfig? = builder.userLifeConfig
        val appLogConfig: AppLogConfig? = builder.appLogConfig
        val adjustConfig: AdjustConfig? = builder.adjustConfig
        val abcConfig: AbcConfig? = builder.abcConfig
        val shuMeiConfig: ShuMeiConfig? = builder.shuMeiConfig
        val solarConfig: SolarConfig? = builder.solarConfig


        /**
         * UserLifeTimes属性收集参数
         * @param needReportAdjust24HForeground     是否需要24小时前后台上报adjust
         * @param adjust24HForegroundToken          24小时前后台事件token(key)
         * @param needReportAdjust24HNormal         是否需要24小时前后台上报adjust常规
         * @param adjust24HNormalToken              24小时前后台事件token(key)
         */
        class UserLifeConfig(needReportAdjust24HForeground: Boolean, val adjust24HForegroundToken: String,
                             needReportAdjust24HNormal: Boolean, val adjust24HNormalToken: String) {
            /**
             * Non-null constructor Booleans are stored in nullable properties, so readers get
             * Boolean? even though these values are never null here.
             */
            val needReportAdjust24HForeground: Boolean? = needReportAdjust24HForeground
            val needReportAdjust24HNormal: Boolean? = needReportAdjust24HNormal
        }

        /**
         * AppLog归因参数
         * @param appLogId     AppLog的appId
         * @param channel      渠道号
         * @param reportSwitch  上报事件开关，控制是否发送AppLog数据  true:开启上报  false;关闭上报
         */
        class AppLogConfig(val appLogId: String, val channel: String, reportSwitch: Boolean) {
            /**
             * This holds the same non-null value as the constructor argument, exposed as Boolean?
             * for initialize's ?.let check.
             */
            val reportSwitch: Boolean? = reportSwitch
        }

        /**
         * adjust归因参数
         * @param adjustAppToken    Adjust的appToken
         * @param onAttributionChangedListener     安装归因回调
         */
        class AdjustConfig(val adjustAppToken: String, val onAttributionChangedListener: OnAttributionChangedListener)

        /**
         *  ABC上报字段
         * @param abcAppId  ABC的appId
         * @param baseUrl   ABC服务端的域名
         * @param dtu       Dtu代码
         * @param abcEncryptKey     加密秘钥
         * @param openLog   是否打开日志
         * @param needReportSim  是否上传sim卡
         * @param agentAnalyticsRecordListener 代理端ABC的监听上报
         * @param userCheatListener    用户端ABC的监听上报
         * @param country   国家（可不传）
         * @param language  语言（可不传）
         */
        class AbcConfig(
                val abcAppId: Int, val baseUrl: String,
                val dtu: String, val abcEncryptKey: String,
                openLog: Boolean, needReportSim: Boolean,
                val agentAnalyticsRecordListener: EventTracker,
                val userCheatListener: UserCheatListener,
                country: String, language: String
        ) {
            val openLog: Boolean? = openLog
            val needReportSim: Boolean? = needReportSim
            /**
             * country and language start empty and keep that default when the argument is empty.
             * For example, country "IN" is stored, while an empty argument leaves the default in
             * place.
             */
            var country: String? = ""
                private set
            var language: String? = ""
                private set

            init {
                if (country.isNotEmpty()) {
                    this.country = country
                }
                if (language.isNotEmpty()) this.language = language
            }
        }


        /**
         * 防欺诈sdk初始化
         *
         * @param configHost         防欺诈config域名
         * @param shumeiAppID        appid
         * @param shumeiOrganization 数美组织id
         * @param shumeiPublicKey    数美公钥
         */
        class ShuMeiConfig(
                configHost: String, shumeiAppID: String,
                shumeiOrganization: String, shumeiPublicKey: String
        ) {
            /**
             * These are typed as nullable although the constructor takes non-null strings, which
             * is why initialize checks them with isNullOrEmpty and ?:.
             */
            val configHost: String? = configHost
            val shumeiAppID: String? = shumeiAppID
            val shumeiOrganization: String? = shumeiOrganization
            val shumeiPublicKey: String? = shumeiPublicKey
        }


        /**
         * Solar归因参数
         * @param solarAppKey     solar归因的appKey
         */
        class SolarConfig(val solarAppKey: String)


        /**
         * Each setter stores its argument and returns the same Builder for chaining. A repeated
         * call replaces the earlier value, and any part never set stays null in the built Config.
         */
        class Builder {
            var userLifeConfig: UserLifeConfig? = null
                private set
            var appLogConfig: AppLogConfig? = null
                private set
            var adjustConfig: AdjustConfig? = null
                private set
            var abcConfig: AbcConfig? = null
                private set
            var shuMeiConfig: ShuMeiConfig? = null
                private set
            var solarConfig: SolarConfig? = null
                private set


            fun setUserLifeConfig(userLifeConfig: UserLifeConfig): Builder {
                this.userLifeConfig = userLifeConfig
                return this
            }

            fun setAppLogConfig(appLogConfig: AppLogConfig): Builder {
                this.appLogConfig = appLogConfig
                return this
            }

            fun setAdjustConfig(adjustConfig: AdjustConfig): Builder {
                this.adjustConfig = adjustConfig
                return this
            }

            fun setAbcConfig(abcConfig: AbcConfig): Builder {
                this.abcConfig = abcConfig
                return this
            }

            fun setShuMeiConfig(shuMeiConfig: ShuMeiConfig): Builder {
                this.shuMeiConfig = shuMeiConfig
                return this
            }

            fun setSolarConfig(solarConfig: SolarConfig): Builder {
                this.solarConfig = solarConfig
                return this
            }


            /**
             * This hands the builder to Config's private constructor, which is the only way to
             * create a Config.
             */
            fun build(): Config {
                return Config(this)
            }
        }
    }
}
