/*
 * Robolectric tests of the SmAntiFraud SDK against ShumeiStub served by StubServer. Each test
 * resets the stub and the SDK's singletons, starts the SDK, then pumps the main looper until the
 * worker threads have posted their replies. One test checks that the issued id reaches both
 * AppConfig and the SDK. The other restarts the SDK while the server fails and checks that the
 * stored id survives.
 */
package com.ishumei

import android.os.Looper
import com.blankj.utilcode.util.Utils
import com.ishumei.config.ConfigManager
import com.ishumei.device.token.DeviceIdManager
import com.ishumei.smantifraud.SmAntiFraud
import com.ishumei.storage.AppContextHolder
import com.ishumei.storage.PrefsStore
import com.ishumei.storage.RequestLimiter
import com.rentarel.antifraud.AntiFraudInitializer
import com.rentarel.deviceinfo.AppConfig
import com.rentarel.stubserver.ShumeiStub
import com.rentarel.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPausedLooper

/**
 * The SDK against the ShuMei stand-in, started the way the app starts it (AntiFraudInitializer), its replies
 * delivered on the main looper. The SDK's JSON names are hidden (""), so its replies and records hold one field.
 */
@RunWith(RobolectricTestRunner::class)
class SmAntiFraudTest {

    companion object {
        /** The app's own start leaves the SDK alone here (no ShuMei ids), so each test starts it itself. */
        @BeforeClass
        @JvmStatic
        fun noSdkAtTheAppsStart() {
            System.clearProperty("crimson.shumei.appId")
        }
    }

    private lateinit var serverUrl: String

    @Before
    fun setUp() {
        StubServer.route("/sm", ShumeiStub)
        // start returns the server's base URL, and the SDK is pointed at its /sm route.
        serverUrl = StubServer.start() + "/sm"
        // Clears state a previous test left behind: no forced failure, no issued ids, and a
        // request count of zero.
        ShumeiStub.failStatus = null
        ShumeiStub.issued.clear()
        ShumeiStub.received.set(0)
        AppConfig.deviceId = ""
        AppContextHolder.deviceId = null
        Utils.init(RuntimeEnvironment.getApplication()) // the app of this test, not of the one before
        // The SDK's singletons keep the storage and ids of the app that made them: each test starts them anew.
        val singletons = listOf(RequestLimiter::class.java, PrefsStore::class.java, DeviceIdManager::class.java,
            ConfigManager::class.java)
        for (singleton in singletons) {
            // set(null, null) with no receiver writes the static field, and isAccessible lifts the
            // private check so the reflective write is allowed.
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    /** Runs the main looper until [done], waiting (bounded) for the SDK's workers to post their replies. */
    private fun awaitMain(done: () -> Boolean) {
        // The paused looper's shadow provides idle, which runs what is due now, and poll, which
        // waits for new messages.
        val looper = Shadow.extract<ShadowPausedLooper>(Looper.getMainLooper())
        // At most 100 rounds of up to 100 ms each, about ten seconds; if done never holds, the
        // loop just ends and the test's assertions report the failure.
        for (i in 0 until 100) {
            looper.idle()
            if (done()) return
            looper.poll(100)
        }
    }

    private fun createWithCallback() {
        // The callback ignores both results; the tests read the id from the SDK and from AppConfig
        // instead.
        SmAntiFraud.registerServerIdCallback(object : SmAntiFraud.IServerSmidCallback {
            override fun onSuccess(serverId: String) {}
            override fun onError(errorCode: Int) {}
        })
        // Starts the SDK directly with the same server URL as the first start and fixed
        // organization, app id and key.
        SmAntiFraud.create(RuntimeEnvironment.getApplication(), SmAntiFraud.SmOption().apply {
            setUrl(serverUrl)
            setOrganization("org")
            setAppId("app")
            setPublicKey("key")
        })
    }

    @Test
    fun createFetchesSettingsUploadsAndHandsTheIssuedIdToTheApp() {
        AntiFraudInitializer.initialize(serverUrl, "app", "org", "key")
        // Waits until the id is set and both requests have reached ShumeiStub.
        awaitMain { AppConfig.deviceId.isNotEmpty() && ShumeiStub.received.get() == 2 }

        // single() also asserts that exactly one id was issued.
        val id = ShumeiStub.issued.values.single()
        assertEquals(id, AppConfig.deviceId)
        assertEquals(id, SmAntiFraud.getDeviceId())
        assertEquals(2, ShumeiStub.received.get()) // the settings request and the upload
    }

    @Test
    fun theIssuedIdOutlivesARestartWhileTheServerFails() {
        AntiFraudInitializer.initialize(serverUrl, "app", "org", "key")
        awaitMain { AppConfig.deviceId.isNotEmpty() }
        val id = AppConfig.deviceId

        // A new process: nothing in memory, the SDK started again, and the server down.
        AppContextHolder.deviceId = null
        // Every request now gets status 500, and the count restarts so that only the second
        // start's requests are counted.
        ShumeiStub.failStatus = 500
        ShumeiStub.received.set(0)
        createWithCallback()
        // The upload's failure ends in the hidden strings' stop (README): PrefsHelper reads RequestLimiter's set.
        assertThrows(ClassCastException::class.java) { awaitMain { false } }

        // Memory and the server both lack the id here, so it must come from storage kept across
        // the restart.
        assertEquals(id, SmAntiFraud.getDeviceId())
        assertEquals(2, ShumeiStub.received.get()) // the settings request and the upload, each once (no retries)
        assertEquals(1, ShumeiStub.issued.size) // no id issued while the server fails
    }
}
