package com.rentarel.crimson

import android.widget.Button
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import com.bytedance.applog.AppLog
import com.rentarel.ads.AdSdkManager
import com.rentarel.strings.StringDecoder
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun appStartsAndEachLauncherButtonOpensItsScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is CrimsonApp)
        assertNotNull(MMKV.defaultMMKV())
        assertNotNull(AdSdkManager.appContext)

        // the A/B service hands the app its config values (all of the app's keys are hidden, so one key)
        AppLog.putAbConfig(StringDecoder.decode("", ""), "1")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        val buttons = (0 until screen.childCount).map { screen.getChildAt(it) as Button }
        assertEquals(listOf("Shop", "Reward", "Reward level", "Reward A", "Reward B"), buttons.map { it.text.toString() })
        buttons.forEach { button ->
            ShadowDialog.reset()
            button.performClick()
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog()
            assertNotNull(button.text.toString(), dialog)
            assertTrue(button.text.toString(), dialog.isShowing)
            dialog.dismiss()
            ShadowLooper.idleMainLooper()
        }
    }
}
