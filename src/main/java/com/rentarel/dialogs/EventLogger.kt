/*
 * Holds a process-wide activity supplier and event sink, both set by configure, which has to run
 * before getActivity, log, logEmpty or logDefault. logEmpty and logDefault pass fixed names with
 * an empty value through log. buildErrorJson nests a message and code in JSON text.
 */
package com.rentarel.dialogs

import androidx.fragment.app.FragmentActivity
import com.rentarel.strings.StringDecoder
import org.json.JSONObject

object EventLogger {

    /**
     * Unset until configure runs, and reading either lateinit property earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activityProvider: () -> FragmentActivity
    private lateinit var logger: (eventName: String, value: String?) -> Unit

    @JvmField
    val TAG = StringDecoder.decode("", "")

    fun configure(
        activityProvider: () -> FragmentActivity,
        logger: (eventName: String, value: String?) -> Unit
    ) {
        this.activityProvider = activityProvider
        this.logger = logger
    }

    fun getActivity(): FragmentActivity = activityProvider.invoke()

    fun log(name: String, value: String? = null) {
        logger.invoke(name, value)
    }

    fun logEmpty() {
        log(StringDecoder.decode("", ""), "")
    }

    fun logDefault() {
        log(StringDecoder.decode("", ""), "")
    }

    /**
     * The message and code go into an inner object, and that object is stored under one key of the
     * outer object.
     */
    fun buildErrorJson(code: Int, msg: String): String {
        val root = JSONObject()
        val wrapper = JSONObject()
        wrapper.put(StringDecoder.decode("", ""), msg)
        wrapper.put(StringDecoder.decode("", ""), code)
        root.put(StringDecoder.decode("", ""), wrapper)
        return root.toString()
    }
}
