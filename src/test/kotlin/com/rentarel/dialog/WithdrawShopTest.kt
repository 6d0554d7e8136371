/*
 * Drives the withdraw dialogs with MainActivity running and BackendStub answering through
 * StubServer. The companion starts the server once per class and wraps the /abc route so every
 * request is counted. setUp clears the served data, launches the activity, waits for the start's
 * own requests and then zeroes the counter, so each test counts only the requests it causes. await
 * alternates idling and polling the paused main looper until a condition holds or about five
 * seconds pass. The product and platform helpers build catalog values where only a few fields
 * vary.
 */
package com.rentarel.dialog

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.AppLog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.rentarel.catalog.Field
import com.rentarel.catalog.Offer
import com.rentarel.catalog.Platform
import com.rentarel.catalog.Product
import com.rentarel.catalog.Section
import com.rentarel.crimson.MainActivity
import com.rentarel.crimson.R
import com.rentarel.dialogs.ResultChannel
import com.rentarel.dialogs.RewardResult
import com.rentarel.host.StartApp
import com.rentarel.stubserver.BackendStub
import com.rentarel.stubserver.StubServer
import com.rentarel.withdraw.WithdrawRules
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The withdraw shop and the dialogs it opens, from the launcher screen, against the backend stand-in. The backend's
 * JSON names are hidden (""), so what it serves is read under one name: the user's coins read as 0, a goods item
 * carries one number in every field, and a reply holding that name reads as an error.
 */
@RunWith(RobolectricTestRunner::class)
class WithdrawShopTest {

    companion object {
        /**
         * Shared by every test in the class; it is atomic because it is incremented in the
         * server's handler and read from the test thread.
         */
        private val requests = AtomicInteger()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            StartApp.settings()
            // Each request to /abc is counted before BackendStub.handle answers it.
            StubServer.route("/abc") { requests.incrementAndGet(); BackendStub.handle(it) }
        }
    }

    private lateinit var launched: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * The getter extracts the shadow afresh each time; the paused looper lets tests decide exactly
     * when queued work runs.
     */
    private val looper get() = Shadow.extract<ShadowPausedLooper>(Looper.getMainLooper())

    @Before
    fun setUp() {
        // A fresh empty object replaces whatever the previous test served.
        BackendStub.data = JsonObject()
        launched = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = launched.get()
        // If fewer than three requests arrive, await gives up after its bound and the counter is
        // zeroed anyway.
        await { requests.get() >= 3 } // the start's own requests
        requests.set(0)
    }

    @After
    fun tearDown() {
        AppLog.putAbConfig("", null)
        launched.pause().stop().destroy() // ends what the screen's dialogs still run in its scope
    }

    /** Runs the main looper until [done], waiting (bounded) for the backend replies to be posted to it. */
    private fun await(done: () -> Boolean) {
        // There are at most 50 rounds of up to 100 ms each, so about 5 s in all; after that it
        // returns without failing, and the caller's own asserts decide the outcome.
        for (i in 0 until 50) {
            looper.idle()
            if (done()) return
            // poll waits up to 100 ms for a message to be posted, so replies coming from the
            // server thread get a chance to arrive.
            looper.poll(100)
        }
    }

    private fun serve(json: String) {
        BackendStub.data = JsonParser.parseString(json).asJsonObject
    }

    private fun latest(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Idling after the click runs the work the click posted, before the caller looks up the next
     * dialog.
     */
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick().also { looper.idle() }

    private fun openShop(): WithdrawGoodsDialog {
        (activity.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup)
            .getChildAt(0).performClick()
        // The wait ends once a request has been counted and view T of the latest dialog is GONE.
        await { requests.get() > 0 && latest().findViewById<View>(R.id.T).visibility == View.GONE }
        return latest() as WithdrawGoodsDialog
    }

    /**
     * The raw 1000 is an UNSPECIFIED measure spec; the fixed layout bounds then make the list
     * create row holders, so positions and children can be looked up.
     */
    private fun RecyclerView.laidOut() = apply { measure(1000, 2000); layout(0, 0, 1000, 2000) }

    /**
     * Only id, coin and countdown vary; every other constructor argument is fixed.
     */
    private fun product(id: Int, coin: Int = 0, countdown: Int = 0) =
        Product(id, "g$id", 1, 0, emptyList(), coin, 0, 0, "c", countdown, "", 0, 0, 0, 3)

    /**
     * The platform's first value is the balance compared against each product's coin, as the tap
     * test shows; its single Offer holds the goods and the form sections.
     */
    private fun platform(coin: Int, goods: List<Product>, form: List<Section> = emptyList()) =
        Platform(coin, 0, 0, "", listOf(Offer("o", emptyList(), "", goods, 1, "", "", "", 0, form)), 0, "")

    // Blocked: WithdrawGoodsDialog.bindDetail parses its hidden gradient colours, "" at run time, so
    // Color.parseColor throws before bindGoods and the shop shows no goods.
    @Test
    fun aGoodsTapOpensTheDetailsOrTheCoinShortfall() {
        val list = RecyclerView(activity).apply {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = WithdrawAdapter(platform(5, listOf(product(1, coin = 5), product(2, coin = 6))), 0, activity)
        }
        activity.setContentView(list)
        looper.idle()
        list.laidOut()

        // The balance is 5: product 1 costs 5 and opens ProductDialog, while product 2 costs 6 and
        // opens CoinDeficitDialog.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(latest() is ProductDialog)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(latest() is CoinDeficitDialog)
        // A balance equal to the cost (7 against 7) is enough; one coin short (6) is not.
        assertTrue(WithdrawRules.canWithdraw(product(3, coin = 7), 7))
        assertFalse(WithdrawRules.canWithdraw(product(3, coin = 7), 6))
    }

    private fun openForm(regular: List<String>?): AccountConfirmDialog {
        AppLog.putAbConfig("", "0") // the remote switch: no interstitial before the result
        // One section holding one field, whose list of patterns is `regular`; a null argument
        // passes null through.
        val form = listOf(Section("s", listOf(Field(null, "t", "account", "", regular, "hint"))))
        ProductDialog(activity, platform(5, emptyList(), form), 0, product(1, coin = 5)).show()
        // Tapping h on ProductDialog moves to the account form, which then becomes the latest
        // dialog.
        latest().click(R.id.h)
        return latest() as AccountConfirmDialog
    }

    private fun AccountConfirmDialog.type(text: String) {
        // The list must be laid out first, otherwise getChildAt(0) returns null.
        val row = findViewById<RecyclerView>(R.id.K).laidOut().getChildAt(0)
        row.findViewById<EditText>(R.id.q).setText(text)
        looper.idle()
    }

    @Test
    fun aFilledFormIsWithdrawnAndItsResultShown() {
        // The Kotlin literal "\\d{4}" is the regex \d{4}, which "1234" matches.
        val form = openForm(listOf("\\d{4}"))
        form.type("1234")
        form.click(R.id.h)
        await { latest() is GoodsReturnDialog }

        assertTrue(latest() is GoodsReturnDialog)
        assertFalse(form.isShowing)
    }

    @Test
    fun aFormWithAnEmptyOrNonMatchingFieldIsRefused() {
        val form = openForm(listOf("\\d{4}"))
        val submit = form.findViewById<Button>(R.id.h)
        form.type("")
        // With the field empty, submit stays disabled.
        assertFalse(submit.isEnabled)

        form.type("12a4")
        // Any non-empty text enables submit, even though "12a4" does not match \d{4}.
        assertTrue(submit.isEnabled)
        form.click(R.id.h)
        // No GoodsReturnDialog appears after a refused submit, so this wait runs its full bound.
        await { latest() is GoodsReturnDialog }
        assertTrue(form.isShowing)
        assertTrue(form.findViewById<TextView>(R.id.s).text.isNotEmpty())
        assertFalse(ShadowDialog.getShownDialogs().any { it is GoodsReturnDialog })
    }

    @Test
    fun theRebateIsClaimedAndTheCoinRewardShown() {
        AppLog.putAbConfig("", "0") // the remote switch: no ad before the claim
        val rebate = WithdrawRebateDialog(activity, 1, 7).apply { show() }
        rebate.click(R.id.M)
        await { latest() is CoinRewardDialog }

        assertTrue(latest() is CoinRewardDialog)
        assertFalse(rebate.isShowing)
        val reward = latest()
        // Advancing the clock by 3 s runs the reward dialog's timed dismissal.
        looper.idleFor(Duration.ofSeconds(3))
        assertFalse(reward.isShowing)
    }

    @Test
    fun finishedCountdownsAreRemovedEvenTwoInOneTick() {
        val goods = listOf(product(1, countdown = 2), product(2, countdown = 2), product(3, countdown = 9))
        val adapter = WithdrawAdapter(platform(0, goods), 0, activity)
        // At tick 1 no countdown has finished, so the call reports false.
        assertFalse(adapter.updateCountdowns(1))
        adapter.updateCountdowns(2)
        looper.idle()

        // Products 1 and 2 both end at tick 2 and are removed in the same call, leaving only
        // product 3.
        assertEquals(1, adapter.itemCount)
        // Item ids are product ids, so the one row left reports id 3.
        assertEquals(3L, adapter.getItemId(0))
    }

    @Test
    fun historyListsTheServedRecords() {
        val shop = openShop()
        // Serving after the shop has opened leaves the shop's own load unaffected; the history
        // then receives three records.
        serve("""{"":[{"":1},{"":2},{"":3}]}""")
        shop.click(R.id.F)
        val history = latest() as WithdrawRecordDialog
        await { history.findViewById<RecyclerView>(R.id.L).adapter != null }

        assertEquals(3, history.findViewById<RecyclerView>(R.id.L).adapter!!.itemCount)
    }

    // Blocked as the shop test is, and: AppStartConfigRepo.initialize stores the app start through
    // MmkvStore.putEncryptedString, whose cipher (a hidden transformation, "") throws.
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text

    private fun enterCode(shop: Dialog, reply: String): InputDialog {
        shop.click(R.id.g)
        val entry = latest() as InputDialog
        // This submit button is checked again in each call, so every entry starts from an empty
        // field.
        assertFalse(entry.findViewById<Button>(R.id.h).isEnabled) // no code, nothing to send
        entry.findViewById<EditText>(R.id.r).setText("CODE")
        serve(reply)
        // Clearing the toasts first makes the wait below stop only on the toast this submission
        // causes.
        ShadowToast.reset()
        entry.click(R.id.h)
        await { ShadowToast.shownToastCount() > 0 }
        return entry
    }

    @Test
    fun aCodeEntryShowsTheOutcomeTheCheckerGives() {
        val shop = openShop()

        // Each call taps g again and opens a new InputDialog, then checks the toast its reply
        // produced.
        assertTrue(enterCode(shop, """{"":5}""").isShowing) // an error other than the refusal code
        assertEquals(activity.getString(R.string.b), toast())
        assertFalse(enterCode(shop, """{"":{"":""}}""").isShowing) // refused with the code the app names
        assertEquals(activity.getString(R.string.c), toast())
        assertFalse(enterCode(shop, "{}").isShowing) // taken
        assertEquals(activity.getString(R.string.d), toast())
    }

    @Test
    fun aClosedShopFetchesNothingOnLaterRewards() {
        // The shop is closed before the counter is zeroed, so only requests caused by the emitted
        // event are counted.
        openShop().dismiss()
        requests.set(0)
        ResultChannel.events.tryEmit(RewardResult.Empty)
        // Nothing should arrive, so this wait runs its full bound before the count is asserted to
        // be 0.
        await { requests.get() > 0 }

        assertEquals(0, requests.get())
    }

    @Test
    fun theNoticeOpensFromTheShop() {
        openShop().click(R.id.H)

        assertTrue(latest() is NoticeDialog)
        // The dialog's Z view must show string e0.
        assertEquals(activity.getString(R.string.e0), latest().findViewById<TextView>(R.id.Z).text)
    }
}
