package com.rentarel.common

import com.bytedance.applog.AppLog
import com.rentarel.config.ConfigDefaults
import com.rentarel.strings.StringDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    private val key = StringDecoder.decode("", "")

    @After
    fun takeBackAbValue() = AppLog.putAbConfig(key, null)

    @Test
    fun abValueWinsOverTheDefault() {
        assertEquals(ConfigDefaults.defaultValues[key].toString(), RemoteConfig.getConfigValue(key))
        AppLog.putAbConfig(key, "3")
        assertEquals("3", RemoteConfig.getConfigValue(key))
    }
}
