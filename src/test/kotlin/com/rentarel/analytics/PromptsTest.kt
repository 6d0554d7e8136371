package com.rentarel.analytics

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.rentarel.ads.AdSession
import com.rentarel.config.ConfigDefaults
import com.rentarel.crimson.MainActivity
import com.rentarel.crimson.R
import com.rentarel.dialog.ChoiceDialog
import com.rentarel.dialog.CoinRewardDialog
import com.rentarel.dialogs.RewardFormatter
import com.rentarel.host.StartApp
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.stubserver.BackendStub
import com.rentarel.stubserver.StubServer
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The reward prompts from the launcher screen, with the ad and backend stand-ins. Hidden strings are "" here: every
 * config key is "", so ConfigDefaults holds one default, "", from which RewardFormatter can't read its coin/cash
 * rate and no prompt could show; the run gives that one default a number (3: the dismissal limit, the tap history's
 * size and repeat limit, the base coins and bonus all read it). No rewarded ad loads through StartupManager under
 * hidden strings (see AdsTest), so the claim starts from the reward callback the prompt hands the ad.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.blankj"]) // its click debouncing reads System.currentTimeMillis(): the test clock
class PromptsTest {

    companion object {
        private val posts = AtomicInteger()

        @BeforeClass
        @JvmStatic
        fun startServer() {
            StartApp.settings()
            StubServer.route("/abc") { posts.incrementAndGet(); BackendStub.handle(it) }
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = StubServer.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private val defaults = ConfigDefaults.defaultValues as MutableMap<String, Any>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        defaults[""] = "3"
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        defaults[""] = ""
        BackendStub.data = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Replies come back on the main looper once the HTTP call on its worker thread is done.
    private fun awaitMain(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "nothing came back" }
            idle()
            Thread.yield()
        }
    }

    private fun tap(label: String): ChoiceDialog {
        val screen = activity.findViewById<View>(android.R.id.content)
        val buttons = ArrayList<View>().also { screen.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }
        buttons.first { (it as Button).text == label }.performClick()
        idle()
        return ShadowDialog.getLatestDialog() as ChoiceDialog
    }

    @Test
    fun eachRewardButtonShowsItsPrompt() {
        val prompts = listOf(
            Triple("Reward", R.string.x, R.drawable.icon_default),
            Triple("Reward level", R.string.D, R.drawable.icon_1), // the launcher's level button asks for level 1
            Triple("Reward A", R.string.l, R.drawable.icon_default),
            Triple("Reward B", R.string.r, R.drawable.icon_default)
        )
        for ((label, title, icon) in prompts) {
            val prompt = tap(label)
            assertTrue(label, prompt.isShowing)
            assertEquals(label, activity.getString(title), prompt.findViewById<TextView>(R.id.Y).text.toString())
            assertEquals(label, icon, shadowOf(prompt.findViewById<ImageView>(R.id.d).drawable).createdFromResId)
            prompt.findViewById<View>(R.id.x).performClick()
            idle()
            assertFalse(label, prompt.isShowing)
        }
    }

    @Test
    fun rewardWithoutTheUsersRateIsBaseTimesBonusPlusOne() {
        assertEquals((3 + 1) * 3, RewardFormatter.calculateReward())
    }

    @Test
    fun theAdsRewardClaimsTheCoinsAndShowsThem() {
        val prompt = tap("Reward A")
        val manager = PromptManager.getInstance()
        BackendStub.data = JsonObject() // a reply without the (hidden) error key
        RewardImpressionListener(false, manager, ShowDialogActionC(manager, prompt)).onReward(AdSession("s1").apply { isClicked = true })

        awaitMain { ShadowDialog.getLatestDialog() is CoinRewardDialog }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(prompt.isShowing)
    }

    @Test
    fun sameSpotTapsPastTheLimitSendOneReport() {
        val prompt = tap("Reward A")
        val area = prompt.findViewById<View>(R.id.e)
        // Posts to the backend once a report of the app's is answered: the ones asked for before are in by then.
        fun postsAfterAMarker(): Int {
            var answered = false
            CherryServiceWrapper.dataReport("", "") { answered = true }
            awaitMain { answered }
            return posts.get()
        }
        fun tapSameSpot() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the click debouncing
            area.performClick()
        }
        val before = postsAfterAMarker()
        repeat(2) { tapSameSpot() }
        assertEquals(before + 1, postsAfterAMarker())
        tapSameSpot()
        postsAfterAMarker()
        awaitMain { posts.get() >= before + 3 }
        assertEquals(before + 3, posts.get())
        prompt.dismiss()
    }
}
