package com.rentarel.common

import android.os.Looper
import com.bytedance.applog.AppLog
import com.google.gson.JsonParser
import com.rentarel.config.ConfigDefaults
import com.rentarel.crimson.MainActivity
import com.rentarel.dialog.NoticeDialog
import com.rentarel.dialogs.AppStartConfigRepo
import com.rentarel.dialogs.RemoteConfigHolder
import com.rentarel.strings.StringDecoder
import com.rentarel.stubserver.BackendStub
import com.rentarel.stubserver.StubServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's config: remote config lookup, the user config from the backend, the block switch, the countries. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() {
            StubServer.route("/abc", BackendStub)
            StubServer.start()
        }
    }

    // hidden, so one key at run time
    private val key = StringDecoder.decode("", "")

    @Before @After
    fun reset() {
        AppLog.putAbConfig(key, null)
        BackendStub.data = null
    }

    @Test
    fun abValueWinsOverTheDefault() {
        assertEquals(ConfigDefaults.defaultValues[key].toString(), RemoteConfig.getConfigValue(key))
        AppLog.putAbConfig(key, "3")
        assertEquals("3", RemoteConfig.getConfigValue(key))
    }

    @Test
    fun userInfoReplyBecomesTheUserConfig() {
        BackendStub.data = JsonParser.parseString("""{"": {"": "R$"}}""").asJsonObject
        var reply: String? = null
        CoroutineScope(Dispatchers.Unconfined).launch { reply = RemoteConfigHolder.fetchRemoteConfig() }
        val deadline = System.currentTimeMillis() + 10_000
        while (reply == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.yield()
        }
        assertEquals("R$", RemoteConfigHolder.getConfig()?.goods?.symbol)
    }

    @Test
    fun blockSwitchClosesTheOpenDialogs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = NoticeDialog(activity)
        dialog.show()
        MmkvStore.put(key, false)
        assertFalse(RemoteConfigHolder.refreshIfEnabled())
        assertTrue(dialog.isShowing)

        MmkvStore.put(key, true)
        assertTrue(RemoteConfigHolder.refreshIfEnabled())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun countryFullNameComesFromTheConfiguredList() {
        AppLog.putAbConfig(key, """[{"": "Brasil"}]""")
        assertEquals("Brasil", runBlocking { AppStartConfigRepo.getCountryFullName("Brasil") })
    }
}
