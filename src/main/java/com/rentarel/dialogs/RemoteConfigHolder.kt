/*
 * Keeps the last parsed game configuration in memory and turns the callback-based user-info query
 * into a suspend call. fetchRemoteConfig hands a ResponseCallback to CherryServiceWrapper, and
 * that callback resumes the coroutine with the raw string or fails it with an ABCException.
 * refreshIfEnabled reads a stored flag and, when it is set, logs an event and dismisses all
 * tracked dialogs.
 */
package com.rentarel.dialogs

import com.rentarel.catalog.GameConfig
import com.rentarel.errors.ABCException
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.service.ResultCallback
import com.rentarel.common.MmkvStore
import com.rentarel.strings.StringDecoder
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject

object RemoteConfigHolder {

    /**
     * Null until setConfig runs, and RewardFormatter's getters fall back to their defaults while
     * it is null.
     */
    private var cachedConfig: GameConfig? = null

    fun setConfig(json: String) {
        // If parsing throws, the assignment is skipped and the previous config stays cached.
        cachedConfig = GameConfig.PARSER.parse(json)
    }

    fun getConfig(): GameConfig? = cachedConfig

    suspend fun fetchRemoteConfig(): String = suspendCancellableCoroutine { cont ->
        val callback = ResponseCallback(cont)
        CherryServiceWrapper.queryUserInfo(callback)
    }

    fun refreshIfEnabled(): Boolean {
        // The stored default is false, so a missing entry means nothing is dismissed and false is
        // returned.
        if (MmkvStore.getBoolean(
                StringDecoder.decode("", ""),
                false
            )
        ) {
            EventLogger.log(StringDecoder.decode("", ""))
            DialogTracker.dismissAll()
            return true
        }
        return false
    }

    class ResponseCallback(
        private val cont: CancellableContinuation<String>,
    ) : ResultCallback {
        /**
         * Each branch resumes the continuation once: an error payload or a null string becomes an
         * ABCException, and any other string goes to the wrapper's shared callback and then to the
         * suspended caller.
         */
        override fun onResult(s: String?) {
            if (s != null) {
                if (CherryServiceWrapper.hasError(s)) {
                    val root = JSONObject(s)
                    val error = root.getJSONObject(
                        StringDecoder.decode("", "")
                    )
                    // Missing code and timestamp fields become 0, and a missing message becomes an
                    // empty string.
                    val errorCode = error.optInt(StringDecoder.decode("", ""))
                    val errorMessage = error.optString(StringDecoder.decode("", ""), "")
                    val timestamp = error.optLong(StringDecoder.decode("", ""), 0L)
                    cont.resumeWithException(
                        ABCException(
                            errorCode,
                            errorMessage,
                            timestamp
                        )
                    )
                } else {
                    // The shared listener is called before the suspended caller is resumed.
                    CherryServiceWrapper.callback?.onResult(s)
                    cont.resume(s)
                }
            } else {
                // A null response carries code 0 and timestamp 0.
                cont.resumeWithException(
                    ABCException(
                        0,
                        StringDecoder.decode("", ""),
                        0L
                    )
                )
            }
        }
    }
}
