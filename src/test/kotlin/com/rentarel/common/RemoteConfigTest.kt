/*
 * Tests RemoteConfig lookup, the RemoteConfigHolder block switch stored in MMKV, and the country
 * name lookup in AppStartConfigRepo.
 */
package com.rentarel.common

import com.bytedance.applog.AppLog
import com.rentarel.config.ConfigDefaults
import com.rentarel.crimson.MainActivity
import com.rentarel.dialog.NoticeDialog
import com.rentarel.dialogs.AppStartConfigRepo
import com.rentarel.dialogs.RemoteConfigHolder
import com.rentarel.strings.StringDecoder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's config: remote config lookup, the block switch, the country list. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    // hidden, so one key at run time
    private val key = StringDecoder.decode("", "")

    @Before @After
    fun reset() {
        // Removing the A/B value before and after each test keeps one test's value from leaking
        // into another.
        AppLog.putAbConfig(key, null)
    }

    @Test
    fun abValueWinsOverTheDefault() {
        // With no A/B value, the lookup falls back to ConfigDefaults, compared as a string.
        assertEquals(ConfigDefaults.defaultValues[key].toString(), RemoteConfig.getConfigValue(key))
        AppLog.putAbConfig(key, "3")
        assertEquals("3", RemoteConfig.getConfigValue(key))
    }

    @Test
    fun blockSwitchClosesTheOpenDialogs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = NoticeDialog(activity)
        dialog.show()
        MmkvStore.put(key, false)
        // With the switch off, refreshIfEnabled reports false and leaves open dialogs alone.
        assertFalse(RemoteConfigHolder.refreshIfEnabled())
        assertTrue(dialog.isShowing)

        MmkvStore.put(key, true)
        // With the switch on, it reports true and dismisses the shown NoticeDialog.
        assertTrue(RemoteConfigHolder.refreshIfEnabled())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun countryFullNameComesFromTheConfiguredList() {
        AppLog.putAbConfig(key, """[{"": "Brasil"}]""")
        // getCountryFullName suspends, so runBlocking waits for it on the test thread.
        assertEquals("Brasil", runBlocking { AppStartConfigRepo.getCountryFullName("Brasil") })
    }
}
