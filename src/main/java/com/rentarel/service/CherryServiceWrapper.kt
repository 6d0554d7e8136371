/*
 * Wraps each server call in AdRequestApi.requestAdapter, with every call sharing one
 * CherryErrorHandler, and turns the raw string results into cached user and settings data,
 * analytics profile updates and callbacks. hasError tells a successful result from a failed one,
 * and extractCode pulls out the error code. Ad and reward reports pass their results to
 * handleExpired, which re-runs queryUserInfo when the code matches expiredCode. fetchLoginKeyAsync
 * starts the login flow: it fetches settings and, depending on whether a token is stored, either
 * queries the user or registers first. The shared counters and the callback and listener fields
 * link these flows to the error handler and to acReport.
 */
package com.rentarel.service

import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.Utils
import com.bytedance.applog.AppLog
import com.rentarel.ads.AdSession
import com.rentarel.ads.NetworkSession
import com.rentarel.analytics.ResultParser
import com.rentarel.analytics.RewardCallback
import com.rentarel.strings.StringDecoder
import com.rentarel.deviceinfo.TokenStorage
import com.rentarel.dialogs.DialogTracker
import com.rentarel.dialogs.EventLogger
import com.rentarel.dialogs.StartupManager
import com.rentarel.login.LoginStore
import com.rentarel.network.ApiException
import com.rentarel.common.MmkvStore
import com.rentarel.common.RemoteConfig
import com.rentarel.tracker.EventTracker
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

object CherryServiceWrapper {

    /**
     * Receives the user info fetched after the code 109 re-login and after login in fetchLoginKey;
     * while null, those results are dropped.
     */
    var callback: ResultCallback? = null

    /**
     * Receives error codes 114, 115 and 117 with the exception message from CherryErrorHandler;
     * while null, those codes are ignored.
     */
    var listener: ErrorCodeCallback? = null

    /**
     * Error code that handleExpired compares with the code from extractCode to decide whether to
     * refresh the user info.
     */
    private val expiredCode = StringDecoder.decode("", "")
    /**
     * One handler instance is passed to every request here, so all requests get the same error
     * code handling.
     */
    private val errorHandler = CherryErrorHandler()
    /**
     * Incremented for every settings response in queryAppStart, including null ones.
     */
    val appStartCount = AtomicInteger(0)
    /**
     * Counts finished steps of fetchLoginKey; acReport runs only on the call that moves it to
     * exactly 2.
     */
    val reportCount = AtomicInteger(0)


    /**
     * 产品报价查询
     */
    @JvmStatic
    fun queryGoodsNew(
        callback: ResultCallback
    ) {
        AdRequestApi.requestAdapter({ AdRequestApi.queryGoods(errorHandler) }) { result ->
            callback.onResult(result)
        }
    }

    @JvmStatic
    fun querySlots(
        title: String?,
        isAgree: Int,
        callback: ResultCallback
    ) {
        AdRequestApi.requestAdapter({ AdRequestApi.reportPushResult(title, isAgree, errorHandler) }) { result ->
            callback.onResult(result)

        }
    }

    /**
     * 获取用户信息，并尝试前置缓存
     */
    @JvmStatic
    fun queryUserInfo(
        callback: ResultCallback
    ) {
        // Only a non-null result without the error key is cached: it is stored first, then
        // LoginStore is reloaded and notified, and the forbidden configs are pushed to
        // StartupManager. The callback gets the result in every case.
        AdRequestApi.requestAdapter({ AdRequestApi.queryUserInfo(errorHandler) }) { result ->
            if (result != null && !hasError(result)) {
                MmkvStore.put(StringDecoder.decode("", ""), result)
                LoginStore.reload()
                LoginStore.notifyChanged()
                cacheResponse(result)
            }
            callback.onResult(result)
        }
    }

    /**
     * 注册登陆
     */
    @JvmStatic
    fun registerOrLogin(
        callback: ResultCallback
    ) {
        AdRequestApi.requestAdapter({ AdRequestApi.regLogin(errorHandler) }) { result ->
            if (result != null && !hasError(result)) {
                // parsePayload cannot return null here because result is non-null, and a missing
                // id reads as 0.
                val userInfo = parsePayload(result)
                AppLog.profileSet(JSONObject(hashMapOf(StringDecoder.decode("", "") to userInfo?.userId.toString())))
                MmkvStore.put(StringDecoder.decode("", ""), result)
            }
            callback.onResult(result)
        }
    }

    /**
     * 用户ID上报
     */
    @JvmStatic
    fun userIDReport() {
        AdRequestApi.requestAdapter({
            // The request body is a JSON object holding the Adjust advertising id; the result is
            // ignored.
            val eventJson = JSONObject()
            eventJson.put(StringDecoder.decode("", ""), Adjust.getAdid())

            AdRequestApi.reportUserId(eventJson.toString(), errorHandler)
        }) {
        }
    }

    /**
     * 用户来源上报
     */
    @JvmStatic
    fun userSourceReport(installReferer: String) {
        // The result callback does nothing.
        AdRequestApi.requestAdapter({ AdRequestApi.reportUserSource(installReferer, errorHandler) }) { }
    }

    /**
     * 提现
     */
    @JvmStatic
    fun withDraw(
        goodsId: Int,
        fullName: String?,
        drawAccount: String?,
        factory: String?,
        extra: String?,
        category: String?,
        callback: ResultCallback
    ) {
        // All withdrawal fields are forwarded as given; nulls are not checked here.
        AdRequestApi.requestAdapter({ AdRequestApi.reportOrder(goodsId, fullName, drawAccount, factory, extra, category, errorHandler) }) { result ->
            callback.onResult(result)
        }
    }

    /**
     * 环境安全检测，命中的标记会上报
     */
    @JvmStatic
    fun acReport() {
        // Collects the tags for reportForbiddenApps; it ends up holding the same tags as
        // isAlreadyLoaded.
        val reportList = mutableListOf<String>()

        // 使用AppIntegrity中的方法进行安全检测
        val hasRisk = AppIntegrity.isDataPathValid()
        val hasForgery = AppIntegrity.isTampered()
        val hasPkgmis = AppIntegrity.isPackageNameMismatch()
        val hasSignMis = AppIntegrity.isSignatureMismatch()
        // Holds one tag per hit, in the fixed order of the four checks below.
        val isAlreadyLoaded = mutableListOf<String>()

        // Each of the four checks follows the same pattern: add a tag, then send a tracking event
        // only if its stored flag is false, and set the flag afterwards, so the event is sent once
        // until the flag is cleared. Exceptions are caught per check, so a failure in one does not
        // stop the rest.
        if (hasRisk) {
            isAlreadyLoaded.add(StringDecoder.decode("", ""))

            try {
                if (!MmkvStore.getBoolean(StringDecoder.decode("", ""))) {
                    EventTracker.trackPairs(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") to Utils.getApp().filesDir.path
                    )
                    MmkvStore.put(StringDecoder.decode("", ""), true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (hasForgery) {
            isAlreadyLoaded.add(StringDecoder.decode("", ""))

            try {
                if (!MmkvStore.getBoolean(StringDecoder.decode("", ""))) {
                    EventTracker.trackPairs(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") to StringDecoder.decode("", ""))
                    MmkvStore.put(
                        StringDecoder.decode("", ""),
                        true
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (hasPkgmis) {
            isAlreadyLoaded.add(StringDecoder.decode("", ""))

            try {
                if (!MmkvStore.getBoolean(StringDecoder.decode("", ""))) {
                    EventTracker.trackPairs(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") to StringDecoder.decode("", "")
                    )
                    MmkvStore.put(StringDecoder.decode("", ""), true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (hasSignMis) {
            isAlreadyLoaded.add(StringDecoder.decode("", ""))

            try {
                if (!MmkvStore.getBoolean(StringDecoder.decode("", ""))) {
                    EventTracker.trackPairs(
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") to StringDecoder.decode("", "")
                    )
                    MmkvStore.put(StringDecoder.decode("", ""), true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The server report is sent only for a non-default channel and only when at least one
        // check hit; with no hits nothing is sent.
        if (AppIntegrity.isNotDefaultChannel() && isAlreadyLoaded.size > 0) {
            AdRequestApi.requestAdapter({
                AdRequestApi.reportCategories(
                    isAlreadyLoaded,
                    errorHandler
                )
            }) { }
        }
        reportList.addAll(isAlreadyLoaded)
        // Called every time, even with an empty list.
        AppIntegrity.reportForbiddenApps(reportList)
    }

    /**
     * ad click事件上报
     */
    @JvmStatic
    fun adClickReport(session: AdSession, callback: ResultCallback) {
        // 只上报第一次以及每第5次的点击
        if (session.showCount == 1 || session.showCount % 5 == 0) {
            // For example, counts 1, 5 and 10 are reported, while 2, 3, 4 and 6 are not; for
            // skipped counts the callback is never called.
            AdRequestApi.requestAdapter({
                AdRequestApi.reportAdEvent(
                    session.adType,
                    session.adNetwork,
                    session.adId,
                    session.sessionId,
                    session.adSource,
                    session.adFormat,
                    session.adCreative,
                    session.showCount,
                    session.showTime,
                    errorHandler
                )
            }) { result ->
                if (result != null) {
                    // A non-null result is checked for the expired code, which may start a user
                    // info refresh before the callback runs.
                    handleExpired(result)
                }
                callback.onResult(result)
            }
        }
    }

    /**
     * ad show事件上报
     */
    @JvmStatic
    fun adShowReport(session: AdSession, callback: ResultCallback) {
        // Every show is reported, unlike clicks; the third argument is always an empty string.
        AdRequestApi.requestAdapter({
            AdRequestApi.reportAdRevenue(
                session.revenue,
                session.bidPrice,
                "",
                session.adType,
                session.placement,
                session.adNetwork,
                session.adId,
                session.sessionId,
                session.adSource,
                session.adFormat,
                session.adCreative,
                errorHandler
            )
        }) { result ->
            if (result != null) {
                handleExpired(result)
            }
            callback.onResult(result)
        }
    }

    /**
     * ad click事件上报，多个上报
     */
    @JvmStatic
    fun clickAcReport(adIdentifier: MutableList<String>) {
        // Sends all given identifiers in one request; the result is ignored.
        AdRequestApi.requestAdapter({ AdRequestApi.reportCategories(adIdentifier, errorHandler) }) { }
    }

    @JvmStatic
    fun coinReward(
        eventId: String?,
        random: String?,
        adValue: Double,
        adCurrency: String?,
        amount: Int,
        extraId: Int,
        adSession: String?,
        reward: RewardCallback
    ) {
        // The reward callback always hears something. A null result gives onFail(null), an error
        // result gives onFail with the raw text, and any other result gives onSuccess with the
        // parsed value. handleExpired then runs for non-null results, and onMessage is called last
        // in every case.
        AdRequestApi.requestAdapter({
            AdRequestApi.reportAdPayment(
                eventId,
                random,
                adValue,
                adCurrency,
                amount,
                extraId,
                adSession,
                errorHandler
            )
        }) { result ->
            if (result != null) {
                if (hasError(result)) {
                    reward.onFail(result)
                } else {
                    result?.let {
                        reward.onSuccess(ResultParser.parse(it))
                    }
                }
                handleExpired(result)
            } else
                reward.onFail(null)
            reward.onMessage(result)
        }
    }

    /**
     * Returns null only for a null payload, and invalid JSON throws. Both callers pass only
     * results that hasError accepted, which means the text parsed.
     */
    private fun parsePayload(payload: String?): UserForbiddenInfo? {
        if (payload == null) return null
        val json = JSONObject(payload)
        // optInt gives 0 when the id is missing or not a number.
        val userId = json.optInt(StringDecoder.decode("", ""))
        val array = json.optJSONArray(StringDecoder.decode("", ""))
        val sources = mutableListOf<NetworkSession>()

        if (array != null) {
            for (i in 0 until array.length()) {
                // getJSONObject throws if an element is not an object, which ends the whole parse.
                val item = array.getJSONObject(i)
                val source = item.optString(StringDecoder.decode("", ""))

                // The value is multiplied by 1000, e.g. 30 becomes 30000; a missing value gives 0.
                val offsetValue = item.optLong(StringDecoder.decode("", ""))
                sources.add(NetworkSession(source, offsetValue * 1000))
            }
        }
        return UserForbiddenInfo(userId, sources)
    }

    /**
     * 数据埋点上报(可带回调结果)
     */
    @JvmStatic
    @JvmOverloads
    fun dataReport(
        event: String, parameters: String, resultCallback: ((String) -> Unit)? = {}
    ) {
        // A null result is dropped without calling resultCallback, and the default callback does
        // nothing.
        AdRequestApi.requestAdapter({
            AdRequestApi.reportEvent(
                event,
                parameters,
                errorHandler
            )
        }) { result ->
            if (result != null) {
                resultCallback?.invoke(result)
            }
        }
    }

    /**
     * 错误码与expiredCode一致时重新查询用户信息
     */
    fun handleExpired(result: String) {
        // A result without the error key, or one whose code differs, does nothing. A match starts
        // queryUserInfo with a callback that ignores the result.
        if (hasError(result)) {
            val code = extractCode(result)
            if (code != null && code == expiredCode) {
                queryUserInfo { ignored -> }
            }
        }
    }

    private fun cacheResponse(payload: String?) {
        // Configs are pushed only when parsing gave a user info, which happens for any non-null
        // payload.
        val userInfo = parsePayload(payload)
        if(userInfo != null){
            StartupManager.setConfigs(userInfo.forbiddenInfos)
        }
    }

    /**
     * 从返回数据中取出错误码
     */
    fun extractCode(data: String): String? {
        // Returns null when the text is not JSON or has no error object, because getJSONObject
        // throws and the catch swallows it. An error object without the code field gives an empty
        // string from optString.
        return try {
            val json = JSONObject(data)
            val error = json.getJSONObject(StringDecoder.decode("", ""))
            error.optString(StringDecoder.decode("", ""))
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * True when the JSON has the error key, and also when the text cannot be parsed, so unreadable
     * results count as errors.
     */
    fun hasError(data: String): Boolean {
        return try {
            val json = JSONObject(data)
            json.has(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Worked cases: code "1031" gives 1031, which is in the set, so true; "abc" fails toInt and
     * becomes -1, so false; no error object gives null, so false. The set matches the codes
     * CherryErrorHandler acts on.
     */
    fun isRecoverableCode(data: String): Boolean {
        val code = try {
            extractCode(data)?.toInt()
        } catch (e: Exception) {
            -1
        }
        val recoverable = setOf<Int?>(109, 115, 117, 114, 1030, 1031, 1032, 1033)
        return code != null && code in recoverable
    }

    /**
     * 处理部分信息的异步获取
     */
    fun fetchLoginKeyAsync(callback: ResultCallback) {
        // The latch lets fetchLoginKey block until the settings response arrives, so the callback
        // receives that response text.
        val latch = java.util.concurrent.CountDownLatch(1)

        AdRequestApi.submitAsync(Callable { fetchLoginKey(latch) }) { result ->
            callback.onResult(result)
        }
    }

    @JvmStatic
    private fun fetchLoginKey(latch: CountDownLatch): String {
        var tempResult: String? = null

        // Settings are requested first. Their callback keeps the result, counts as one of the two
        // steps that trigger acReport, and releases the latch.
        queryAppStart { result ->
            tempResult = result
            if (reportCount.addAndGet(1) == 2) acReport()
            latch.countDown()
        }
        // With a stored token, user info is queried directly. Otherwise registration runs first
        // and user info follows only if it left a token; without a token, reportCount gets no
        // second step here and acReport is not triggered.
        if (TokenStorage.getToken().isNotEmpty()) {
            queryUserInfo { result ->
                if (reportCount.addAndGet(1) == 2) acReport()
                callback?.onResult(result)
            }
        } else {
            registerOrLogin { result ->
                if (TokenStorage.getToken().isNotEmpty()) {
                    queryUserInfo { result ->
                        if (reportCount.addAndGet(1) == 2) acReport()
                        callback?.onResult(result)
                    }
                } else {
                    callback?.onResult(result)
                }
            }
        }
        // Blocks until the settings callback has run, while user info may still be pending. A null
        // settings result is returned as the text "null".
        latch.await()
        return tempResult.toString()
    }

    /**
     * 获取应用开关和相关配置信息
     */
    @JvmStatic
    fun queryAppStart(callback: ResultCallback) {
        // On a non-error result, the settings are stored encrypted, permission status is synced
        // and the ad tag from RemoteConfig is passed to StartupManager. The callback gets the
        // result whether or not it was an error.
        AdRequestApi.requestAdapter({ AdRequestApi.fetchSettings(errorHandler) }) { result ->
            appStartCount.addAndGet(1)
            if (result != null) {
                if (!hasError(result)) {
                    MmkvStore.putEncryptedString(
                        StringDecoder.decode(
                            "",
                            ""
                        ), result
                    )
                    PermissionStatus.syncStatus()
                    val tag = RemoteConfig.getConfigValue(StringDecoder.decode("", ""))
                    StartupManager.setAdTag(tag)

                    try {
                        JSONObject(result).optInt(StringDecoder.decode("", ""))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            callback.onResult(result)
        }
    }

    /**
     * 激活码查询
     */
    @JvmStatic
    fun queryAuthCode(
        callback: ResultCallback
    ) {
        // Sends the current token from TokenStorage and forwards the result unchanged.
        AdRequestApi.requestAdapter({
            AdRequestApi.uploadToken(
                TokenStorage.getToken(),
                errorHandler
            )
        }) { result ->
            callback.onResult(result)
        }
    }

    /**
     * Handles server errors by code for every request in this object; codes not listed below are
     * ignored.
     */
    class CherryErrorHandler : LoggingCallback<String>() {
        override fun onError(exception: ApiException) {
            // 实现一些本地默认的异常处理
            when (exception.code) {
                // Clears the stored token and registers again with this same handler. User info is
                // queried and passed to the shared callback only when that gives a non-empty
                // result and a new token.
                109 -> {
                    TokenStorage.clear()
                    AdRequestApi.requestAdapter({ AdRequestApi.regLogin(this@CherryErrorHandler) }) { result ->
                        if (!result.isNullOrEmpty() && TokenStorage.getToken().isNotEmpty()) {
                            queryUserInfo { userInfo ->
                                CherryServiceWrapper.callback?.onResult(userInfo)
                            }
                        }
                    }
                }

                // Codes 115, 117 and 114 are only forwarded to the listener, which may be null.
                115 -> {
                    CherryServiceWrapper.listener?.onErrorCode(115, exception.message)
                }

                117 -> {
                    CherryServiceWrapper.listener?.onErrorCode(117, exception.message)
                }

                114 -> {
                    CherryServiceWrapper.listener?.onErrorCode(114, exception.message)
                }

                in 1030..1033 -> {
                    // For codes 1030 to 1033, the error is logged as JSON, with an empty message
                    // when none is given, and then all dialogs are dismissed.
                    EventLogger.log(
                        StringDecoder.decode(
                            "",
                            ""
                        ), EventLogger.buildErrorJson(exception.code, exception.message ?: "")
                    )
                    DialogTracker.dismissAll()
                }

                else -> {}
            }
        }
    }
}
