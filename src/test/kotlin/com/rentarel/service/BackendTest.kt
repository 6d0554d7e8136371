/*
 * Exercises CherryServiceWrapper, AdRequestApi and ApiClient over HTTP against BackendStub, which
 * StartApp.settings serves. Callback-based calls deliver their replies on the main looper, so
 * awaitMain idles that looper until a value appears. After each test the stub's error code, data
 * and events are cleared.
 */
package com.rentarel.service

import android.os.Looper
import com.bytedance.applog.AppLog
import com.google.gson.JsonParser
import com.rentarel.ads.AdSdkManager
import com.rentarel.ads.NetworkSession
import com.rentarel.crimson.MainActivity
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.dialog.NoticeDialog
import com.rentarel.network.ApiClient
import com.rentarel.stubserver.BackendStub
import com.rentarel.host.StartApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The backend client against the backend stand-in, over HTTP, as the app's start configures it. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Called once per class, so this class also works when run without StubServerListener.
            StartApp.settings()
        }
    }

    @After
    fun reset() {
        BackendStub.errorCode = null
        BackendStub.data = null
        BackendStub.events = emptyList()
    }

    // The reply comes back on the main thread once the HTTP call on the worker thread is done.
    private fun <T> awaitMain(value: () -> T?): T {
        // The loop gives up after 10 s, with check throwing "no reply from the backend"; it
        // returns the first non-null value.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "no reply from the backend" }
            // Yielding lets the worker thread finish the HTTP call between idles of the main
            // looper.
            Thread.yield()
        }
    }

    @Test
    fun reportReachesTheBackendWithTheDeviceParamsAndItsReplyTheCaller() {
        // Events in the reply are expected to be passed on to AppLog, which the second assertion
        // checks.
        BackendStub.events = listOf("server_event" to mapOf("from" to "backend"))
        var result: String? = null
        CherryServiceWrapper.dataReport("event", "params") { result = it }

        // The stand-in answers with what was posted: the call's params and then the device params, whose
        // (hidden, so shared) key ends on the last of them.
        assertEquals(AppConfig.timeZoneOffset, JSONObject(awaitMain { result }).getString(""))
        // the reply's events reach AppLog through the app's event tracker
        assertEquals("backend", awaitMain { AppLog.EVENTS.firstOrNull { it.name == "server_event" } }.params.getString("from"))
    }

    @Test
    fun withdrawRecordsAreReadFromTheBackendsReply() {
        BackendStub.data = JsonParser.parseString("""{"": [{"": 5}]}""").asJsonObject

        // runBlocking on the IO dispatcher runs the suspend call off the test thread and blocks
        // until it returns.
        val records = runBlocking(Dispatchers.IO) { ApiClient.queryWithDrawRecordList() }

        assertEquals(1, records.size)
        // The served record carries 5, which must come back as statusInt.
        assertEquals(5, records[0].statusInt)
    }

    @Test
    fun code1030ClosesTheOpenDialogs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = NoticeDialog(activity)
        dialog.show()
        // Set after the dialog is shown, so the report call receives the 1030 error.
        BackendStub.errorCode = 1030

        var result: String? = null
        CherryServiceWrapper.dataReport("event", "params") { result = it }

        // The reply must count as recoverable, and receiving it must dismiss the NoticeDialog that
        // was showing.
        assertTrue(CherryServiceWrapper.isRecoverableCode(awaitMain { result }))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun twoLoginsAtOnceBothGetTheirReply() {
        // one thread: the first login holds the lock while its request is out when the second one asks for it
        val (first, second) = runBlocking {
            val first = async { AdRequestApi.regLogin(CherryServiceWrapper.CherryErrorHandler()) }
            val second = async { AdRequestApi.regLogin(CherryServiceWrapper.CherryErrorHandler()) }
            first.await() to second.await()
        }

        // Neither call may hang or return null while the other holds the lock.
        assertNotNull(first)
        assertNotNull(second)
    }

    @Test
    fun aUserInfoErrorKeepsTheAdConfigs() {
        val configs = listOf(NetworkSession("max", 1000))
        // Seeded before the failing call, so it can be seen whether the error handling replaces
        // them.
        AdSdkManager.items = configs
        BackendStub.errorCode = 5

        var result: String? = null
        CherryServiceWrapper.queryUserInfo { result = it }
        assertTrue(CherryServiceWrapper.hasError(awaitMain { result }))
        // assertSame checks identity: the very list assigned above must remain, not an equal copy.
        assertSame(configs, AdSdkManager.items)
    }
}
