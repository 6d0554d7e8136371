/*
 * Builds the request parameters for ad events, ad revenue, reward payments, user and event
 * reports, settings and goods queries, login and withdrawal orders, and hands them to ABCService,
 * returning its string result while the same ResponseCallback is passed on to it. Map keys and
 * most target paths come from StringDecoder.decode calls rather than literals. Most methods are
 * independent suspend calls with no shared state. Only regLogin takes the object's mutex and reads
 * and writes MMKV flags. requestAdapter and submitAsync let callback-style callers run such work
 * off the main thread and receive the result, or null on failure, on the main thread.
 */
package com.rentarel.service

import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.rentarel.analytics2.AdjustTracker
import com.rentarel.deviceinfo.ResponseCallback
import com.rentarel.digest.HashUtil
import com.rentarel.common.TaskExecutor
import com.rentarel.service2.ABCService
import com.rentarel.strings.StringDecoder
import com.rentarel.thread.MainDispatcher
import com.rentarel.tracker.AppLogInitHelper
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeout

object AdRequestApi {

    /**
     * Only regLogin locks this, so concurrent logins run one after another and a second caller
     * reads the MMKV mark code and report flag only after the first has updated them.
     */
    private val mutex = Mutex()

    suspend fun reportAdEvent(
        adType: String,
        network: String,
        adId: String,
        adSession: String,
        unitId: String,
        mediation: String,
        thirdId: String,
        count: Int?,
        duration: Long?,
        netWorkListener: ResponseCallback<String>
    ): String? {
        val baseUrl = StringDecoder.decode("", "")
        // The timestamp is taken when the map is built, and count and duration go in as null
        // values when not given.
        val bodyParams = mapOf(
            StringDecoder.decode("", "") to adType,
            StringDecoder.decode("", "") to network,
            StringDecoder.decode("", "") to adId,
            StringDecoder.decode("", "") to adSession,
            StringDecoder.decode("", "") to unitId,
            StringDecoder.decode("", "") to mediation,
            StringDecoder.decode("", "") to thirdId,
            StringDecoder.decode("", "") to count,
            StringDecoder.decode("", "") to duration,
            StringDecoder.decode("", "") to System.currentTimeMillis()
        )
        return ABCService.extraPost(baseUrl, bodyParams, netWorkListener)
    }

    suspend fun reportAdRevenue(
        adValue: Double,
        adEcpm: Double,
        adCurrency: String,
        adType: String,
        adScene: String,
        network: String,
        adId: String,
        adSession: String,
        unitId: String,
        mediation: String,
        thirdId: String,
        netWorkListener: ResponseCallback<String>
    ): String? {
        // Value, currency and ad type travel in the typed params object, and the remaining ad
        // details go in the raw map beside it.
        val revenueParams = ABCService.AdReportParams(adValue, adCurrency, adType)
        val rawParams = mapOf(
            StringDecoder.decode("", "") to adEcpm,
            StringDecoder.decode("", "") to adScene,
            StringDecoder.decode("", "") to network,
            StringDecoder.decode("", "") to adId,
            StringDecoder.decode("", "") to adSession,
            StringDecoder.decode("", "") to unitId,
            StringDecoder.decode("", "") to mediation,
            StringDecoder.decode("", "") to thirdId,
            StringDecoder.decode("", "") to System.currentTimeMillis()
        )
        return ABCService.adReport(revenueParams, netWorkListener, rawParams)
    }

    suspend fun reportAdPayment(eventId: String?,
                                random: String?,
                                adValue: Double,
                                adCurrency: String?,
                                amount: Int?,
                                extraId: Int?,
                                adSession: String?,
                                netWorkListener: ResponseCallback<String>
    ) : String? {
        // adValue is sent twice, once inside the typed params and again as a raw entry.
        val paymentParams = ABCService.CoinRewardParams(eventId, random, adValue, adCurrency, amount)
        val rawParams = LinkedHashMap<String, Any?>().apply {
            // The session entry is added only when adSession is non-null, so the map holds two or
            // three entries, while extraId is always put, even as null.
            adSession?.let {
                put(StringDecoder.decode("", ""), it)
            }
            put(StringDecoder.decode("", ""), adValue)
            put(StringDecoder.decode("", ""), extraId)
        }
        return ABCService.coinReward(paymentParams, netWorkListener, rawParams)
    }

    suspend fun reportEvent(
        eventId: String,
        data: String,
        netWorkListener: ResponseCallback<String>
    ): String? {
        val baseUrl = StringDecoder.decode("", "")
        val rawParams = mapOf(
            StringDecoder.decode("", "") to eventId,
            StringDecoder.decode("", "") to data
        )
        return ABCService.extraPost(baseUrl, rawParams, netWorkListener)
    }

    suspend fun fetchSettings(netWorkListener: ResponseCallback<String>) : String? {
        return ABCService.queryAppStart(netWorkListener)
    }

    suspend fun uploadToken(token: String, networkListener: ResponseCallback<String>): String? {
        val baseUrl = StringDecoder.decode("", "")
        val rawParams = linkedMapOf(
            StringDecoder.decode("", "") to token
        )
        return ABCService.extraPost(baseUrl, rawParams, networkListener)
    }

    suspend fun queryGoods(netWorkListener: ResponseCallback<String>) : String? {
        val baseUrl = StringDecoder.decode("", "")
        // An empty map is sent, so the request carries no extra fields.
        val rawParams = linkedMapOf<String, Any>()
        return ABCService.extraPost(baseUrl, rawParams, netWorkListener)
    }

    suspend fun reportPushResult(pushType: String?, score: Int, netWorkListener: ResponseCallback<String>): String? {
        val rawParams = mapOf(
            StringDecoder.decode("", "") to pushType,
            StringDecoder.decode("", "") to score
        )
        // This report goes through querySlots with its own params rather than through extraPost.
        return ABCService.querySlots(netWorkListener, rawParams)
    }

    suspend fun queryUserInfo(netWorkListener: ResponseCallback<String>) : String? {
        return ABCService.queryUserInfo(netWorkListener)
    }

    /**
     * Any exception inside, including a login timeout, is printed and turned into a null return.
     */
    suspend fun regLogin(netWorkListener: ResponseCallback<String>) : String?{
        return try {
            mutex.lock()
            try {
                // The value returned here is not used, and the call only has to finish within 3000
                // ms; otherwise withTimeout throws, the outer catch returns null, and registration
                // is skipped.
                withTimeout(3000L) {
                    AppLogInitHelper.getBDDIDSync()
                }


                val app = Utils.getApp()
                // The device id sent for login is the hash HashUtil.hash derives from the
                // application instance.
                val deviceId = HashUtil.hash(app)
                val loginParams = ABCService.LoginParams(deviceId)
                val rawParams = linkedMapOf(
                    StringDecoder.decode("", "") to AdjustTracker.getAdid()
                )
                // The registration result is kept and returned only after the mark-code and
                // user-id follow-ups below have run.
                val result =  ABCService.registerOrLogin(loginParams, netWorkListener, rawParams)

                // A stored mark code is reported once and then cleared
                val markCode = MMKV.defaultMMKV().decodeString(StringDecoder.decode("", ""), "")
                val isReportUserId = MMKV.defaultMMKV().decodeBool(StringDecoder.decode("", ""), false)
                if (!markCode.isNullOrEmpty()) {
                    val baseUrl = StringDecoder.decode("", "")
                    val rawParams = mapOf(
                        StringDecoder.decode("", "") to StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") to markCode
                    )
                    // The response is ignored; the stored code is cleared whatever this returns,
                    // as long as the call does not throw.
                    ABCService.extraPost(baseUrl, rawParams, netWorkListener)
                    // Writing an empty string makes the isNullOrEmpty check above skip the report
                    // on every later login.
                    MMKV.defaultMMKV().encode(StringDecoder.decode("", ""), "")
                }
                if(!isReportUserId) {
                    // The user id is reported only once
                    CherryServiceWrapper.userIDReport()
                    // The flag is set right after the report and still under the mutex, so later
                    // logins see true and skip it.
                    MMKV.defaultMMKV().encode(StringDecoder.decode("", ""), true)
                }

                result
            }finally {
                // Unlocking in finally means a timeout or failed request cannot leave the mutex
                // held, which would suspend every later regLogin.
                mutex.unlock()
            }
        }catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * Runs block in GlobalScope, which uses Dispatchers.Default and is tied to no lifecycle, so
     * the work continues even if the caller goes away; the callback always gets exactly one call,
     * with the result or with null after an exception.
     */
    fun requestAdapter(
        block: suspend () -> String?,
        callback: ResultCallback
    ) {
        GlobalScope.launch {
            try {
                val result = block()
                // A child coroutine switched to Dispatchers.Main delivers the result, so callback
                // code may touch the UI.
                launch(Dispatchers.Main) {
                    callback.onResult(result)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                launch(Dispatchers.Main) {
                    callback.onResult(null)
                }
            }
        }
    }

    /**
     * Gives the same contract as requestAdapter for blocking Callable work: it runs on
     * TaskExecutor and posts the result, or null after an exception, through MainDispatcher.
     */
    fun submitAsync(
        callable: Callable<String>,
        callback: ResultCallback
    ) {
        TaskExecutor.execute {
            try {
                val result = callable.call()
                MainDispatcher.post { callback.onResult(result) }
            } catch (e: Exception) {
                e.printStackTrace()
                MainDispatcher.post { callback.onResult(null) }
            }
        }
    }

    suspend fun reportCategories(categories: List<String>, netWorkListener: ResponseCallback<String>): String? {
        val rawParams = linkedMapOf(
            StringDecoder.decode("", "") to categories
        )
        // The list is put into the map as a single value; no joining or copying is done here.
        return ABCService.extraPost(StringDecoder.decode("", ""), rawParams, netWorkListener)
    }

    suspend fun reportUserId(data: String, netWorkListener: ResponseCallback<String>): String? {
        val baseUrl = StringDecoder.decode("", "")
        // Sends a fixed decoded value together with the caller's data under two keys;
        // reportUserSource builds the same shape with its own decoded strings.
        val rawParams = mapOf(
            StringDecoder.decode("", "") to StringDecoder.decode("", ""),
            StringDecoder.decode("", "") to data
        )
        return ABCService.extraPost(baseUrl, rawParams, netWorkListener)
    }

    suspend fun reportUserSource(data: String, netWorkListener: ResponseCallback<String>): String? {
        val baseUrl = StringDecoder.decode("", "")
        val rawParams = mapOf(
            StringDecoder.decode("", "") to StringDecoder.decode("", ""),
            StringDecoder.decode("", "") to data
        )
        return ABCService.extraPost(baseUrl, rawParams, netWorkListener)
    }

    suspend fun reportOrder(goodsId: Int?,
                            fullName: String?,
                            drawAccount: String?,
                            factory: String?,
                            extra: String?,
                            category: String?,
                            netWorkListener: ResponseCallback<String>
    ): String? {
        // Goods, name, account and factory go in the typed withdraw params, while extra and
        // category go raw and may be null.
        val withdrawParams = ABCService.WithdrawParams(goodsId, fullName, drawAccount, factory)
        val rawParams = mapOf(
            StringDecoder.decode("", "") to extra,
            StringDecoder.decode("", "") to category
        )
        return ABCService.withDraw(withdrawParams, netWorkListener, rawParams)
    }

}
