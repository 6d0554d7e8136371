/*
 * Boots the real application class and checks what its start leaves behind: MMKV, AppLog and the
 * ad mediation context are all set. It then builds MainActivity, reads the five button labels from
 * its first content child, and taps the first button to see WithdrawGoodsDialog shown.
 */
package com.rentarel.crimson

import android.widget.Button
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import com.bytedance.applog.AppLog
import com.rentarel.ads.AdSdkManager
import com.rentarel.dialog.WithdrawGoodsDialog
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

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun appStartsThroughItsBootstrapAndTheShopOpensFromTheLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() is CrimsonApp)
        assertNotNull(MMKV.defaultMMKV())
        assertNotNull(AppLog.getDid()) // SdkInitializer started AppLog
        assertNotNull(AdSdkManager.appContext) // StartupManager.init started mediation

        // setup() runs create, start, resume and visible, so the content view is in place before
        // it is searched.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        // The cast fails with ClassCastException if any child of the screen is not a Button.
        val buttons = (0 until screen.childCount).map { screen.getChildAt(it) as Button }
        assertEquals(listOf("Shop", "Reward", "Reward level", "Reward A", "Reward B"), buttons.map { it.text.toString() })
        // the reward prompts can't show under hidden strings (RewardFormatter parses its rate from a hidden default)
        buttons.first().performClick()
        // Work the click posts to the main looper runs here, before the latest dialog is read.
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog() is WithdrawGoodsDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
