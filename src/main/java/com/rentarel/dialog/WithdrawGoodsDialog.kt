/*
 * A full-screen dialog that loads a withdrawal catalog from the network and shows it as a row of
 * tabs, one per factory entry, each paired with a content panel holding an optional notice and a
 * two-column goods grid. onCreate wires the buttons, collects ResultChannel events while the
 * activity is resumed and calls fetchGoods. fetchGoods fills the header through bindDetail and
 * rebuilds the tabs and panels through bindGoods. Tabs and panels share positions in tabLayout and
 * contentContainer, so selectTab toggles the child at the same index in both. A one-second timer
 * drives countdowns in the grid adapters, and show and dismiss register the dialog with
 * DialogTracker.
 */
package com.rentarel.dialog

import android.animation.Animator
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ClickUtils
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.rentarel.catalog.Platform
import com.rentarel.crimson.R
import com.rentarel.dialogs.AppStartConfigRepo
import com.rentarel.dialogs.DialogTracker
import com.rentarel.dialogs.EventLogger
import com.rentarel.dialogs.IconLookup
import com.rentarel.dialogs.RemoteConfigHolder
import com.rentarel.dialogs.ResultChannel
import com.rentarel.dialogs.RewardResult
import com.rentarel.network.ApiClient
import com.rentarel.common.MmkvStore
import com.rentarel.strings.StringDecoder
import com.rentarel.tracker.EventTracker
import com.rentarel.common.ResourceUtils
import com.rentarel.common.ResourceStrings
import com.rentarel.util.SystemBars

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.text.NumberFormat
import java.util.Locale

/**
 * Keeps the host activity so coroutines run in its lifecycleScope and child dialogs open on it.
 */
class WithdrawGoodsDialog(context: FragmentActivity) : Dialog(context, R.style.a) {
    /**
     * Index of the visible tab. bindGoods reuses it on every rebuild instead of resetting it, and
     * the Empty event sets it back to 0.
     */
    private var selectedIndex = 0

    private lateinit var countView: AppCompatTextView
    private lateinit var tabLayout: LinearLayout
    private lateinit var contentContainer: FrameLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var editButton: ImageButton
    private val activity: FragmentActivity = context
    private val shownFlagKey = StringDecoder.decode("", "")
    /**
     * Set only by a successful fetchGoods, so onDetailClick opens the country switcher only after
     * the catalog has loaded once.
     */
    private var countryCode: String? = null
    private val fadeAnimation: AlphaAnimation by lazy { FadeInAnimationProvider() }
    private val numberFormat: NumberFormat by lazy { NumberFormatProvider() }
    /**
     * Created lazily on first use, which is in bindGoods when some goods carry a countdown.
     */
    private val countDownTimer: CountDownTimer by lazy { GoodsBlinkTimer(this) }
    private var eventsJob: Job? = null
    private var hintAnimator: Animator? = null

    /**
     * The duration is Integer.MAX_VALUE milliseconds, about 24.8 days, with a 1000 ms interval, so
     * in practice it ticks until cancelled and onFinish never matters.
     */
    private class GoodsBlinkTimer(private val dialog: WithdrawGoodsDialog) :
        CountDownTimer(Integer.MAX_VALUE.toLong(), 1000) {

        /**
         * Lives as long as the single lazy timer instance, so a cancel and start in bindGoods
         * continues the count rather than restarting it at zero.
         */
        private var tickCount = 0

        override fun onTick(millisUntilFinished: Long) {
            // The running tick number is handed to each adapter; on the third tick every adapter
            // receives 3.
            val tick = ++tickCount
            // Stops once every goods adapter reports it no longer needs ticks
            val allOutOfStock = dialog.contentContainer.children.toList().map { container ->
                val container = container as? LinearLayout ?: return@map true
                // The inner map, unlike all or any alone, visits every child, so each adapter is
                // updated on every tick even after one returns false. The notice text view is not
                // a RecyclerView and counts as finished.
                container.children.toList().map { child ->
                    val list = child as? RecyclerView ?: return@map true
                    val adapter = list.adapter as? WithdrawAdapter ?: return@map true
                    adapter.updateCountdowns(tick)
                }.all { it }
            }.all { it }
            // The timer stops only when every adapter's updateCountdowns returned true. A single
            // false keeps it ticking for all panels.
            if (allOutOfStock) {
                cancel()
            }
        }

        override fun onFinish() {
        }
    }

    /**
     * A 200 ms accelerating fade from transparent to opaque. One instance is shared and restarted
     * on each tab switch.
     */
    private object FadeInAnimationProvider : Function0<AlphaAnimation> {
        override fun invoke(): AlphaAnimation {
            return AlphaAnimation(0.0f, 1.0f).apply {
                interpolator = AccelerateInterpolator()
                duration = 200
            }
        }
    }

    /**
     * Uses the default locale with grouping on, so 1234567 shows as "1,234,567" under an English
     * locale.
     */
    private object NumberFormatProvider : Function0<NumberFormat> {
        override fun invoke(): NumberFormat {
            val format = NumberFormat.getInstance()
            format.isGroupingUsed = true
            return format
        }
    }

    private fun onDismissed(dialog: DialogInterface) {
        EventLogger.logDefault()
    }

    /**
     * A null config, or a coin value of zero or less, hides the view. Only a positive value shows
     * the formatted string.
     */
    private fun refreshCount() {
        val cash = RemoteConfigHolder.getConfig()?.otherCountryCoins
        if (cash != null && cash > 0) {
            countView.visibility = View.VISIBLE
            val format = ResourceStrings.format(
                R.string.c0,
                RemoteConfigHolder.getConfig()?.otherCountryCoins
            )
            countView.setText(format)
        } else {
            countView.visibility = View.GONE
        }
    }

    /**
     * Depends on tab i and panel i being built in the same order by bindGoods. Only the newly
     * shown panel gets the fade.
     */
    private fun selectTab(index: Int) {
        selectedIndex = index
        tabLayout.children.forEachIndexed { i, child ->
            child.isSelected = i == index
        }
        contentContainer.children.forEachIndexed { i, child ->
            if (i == index) {
                child.visibility = View.VISIBLE
                child.startAnimation(fadeAnimation)
            } else {
                child.visibility = View.GONE
            }
        }
    }

    /**
     * Both containers are cleared first so that each refetch replaces the tabs and panels instead
     * of appending duplicates.
     */
    private fun bindGoods(platform: Platform) {
        contentContainer.removeAllViews()
        tabLayout.removeAllViews()
        val factories = platform.factoryList
        factories.forEachIndexed { index, item ->
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
            if (index != 0) {
                factories.lastIndex
            }
            val view = AppCompatTextView(activity)
            view.setText(item.name)
            view.setGravity(Gravity.CENTER)
            view.setTextSize(16.0f)
            view.setTypeface(Typeface.DEFAULT_BOLD)
            view.setTextColor(Color.WHITE)
            view.setPadding(0, 0, 0, ResourceUtils.dp(10))
            ResourceUtils.setTextSizeSp(view, 16)
            view.setCompoundDrawablePadding(ResourceUtils.dp(4))
            val icons = IconLookup.iconIds
            // Uppercasing with Locale.ROOT keeps the icon lookup key independent of the device
            // locale. A missing key leaves the tab without a start drawable.
            val country = item.targetOrg.uppercase(Locale.ROOT)
            val icon = icons.get(country)?.let { ResourceUtils.drawable(it) }
            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            val child = LinearLayout(activity)
            child.setGravity(Gravity.CENTER)
            // The selected state comes from selectedIndex, so a rebuild keeps the previously
            // chosen tab highlighted when that index still exists.
            child.isSelected = index == selectedIndex
            child.setBackground(ResourceUtils.drawable(R.drawable.M))
            // The index is captured per iteration, so each tab selects its own panel.
            child.setOnClickListener { tabView -> onTabClick(this, index, tabView) }
            child.addView(view)
            tabLayout.addView(child, params)
            val list = LinearLayout(activity)
            list.orientation = LinearLayout.VERTICAL
            contentContainer.addView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // The notice block is added only for non-empty text and sits above the grid with a 15
            // dp gap.
            if (item.notify.isNotEmpty()) {
                val notifyView = AppCompatTextView(activity)
                notifyView.setText(item.notify)
                notifyView.setGravity(Gravity.TOP)
                notifyView.setTextColor(Color.WHITE)
                val padding = ResourceUtils.dp(10)
                notifyView.setPadding(padding, padding, padding, padding)
                notifyView.setBackground(ResourceUtils.drawable(R.drawable.N))
                ResourceUtils.setTextSizeSp(notifyView, 14)
                val notifyParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    bottomMargin = ResourceUtils.dp(15)
                }
                list.addView(notifyView, notifyParams)
            }
            // An entry with disable equal to 1 gets no grid, so its panel shows at most the
            // notice. Any other value builds a grid.
            if (item.disable != 1) {
                val horizontal = ResourceUtils.dp(10)
                val vertical = ResourceUtils.dp(10)
                val spacing = Spacing(vertical, horizontal)
                val sectionSpacing = SpacingItemDecoration(spacing)
                val recycler = RecyclerView(activity)
                val layoutManager = GridLayoutManager(recycler.context, 2)
                recycler.setLayoutManager(layoutManager)
                recycler.addItemDecoration(sectionSpacing)
                // Nested scrolling is turned off so the grid does not take part in nested scroll
                // handling itself.
                recycler.setNestedScrollingEnabled(false)
                recycler.setAdapter(WithdrawAdapter(platform, index, activity))
                list.addView(recycler)
            }
            list.visibility = if (index == selectedIndex) View.VISIBLE else View.GONE
        }
        // The timer runs only when at least one goods has a non-zero countdown and the dialog is
        // on screen. Cancelling before starting makes a refetch restart a single tick sequence
        // instead of adding another.
        val hasCountdown = factories.any { it.goods.any { goods -> goods.countdown != 0 } }
        if (hasCountdown && isShowing) {
            countDownTimer.cancel()
            countDownTimer.start()
        }
    }

    private fun onTabClick(goodsDialog: WithdrawGoodsDialog, tabIndex: Int, view: View) {
        selectTab(tabIndex)
        return
    }

    /**
     * Fills the header card. The root comes from the window's decor view, so the lookups search
     * the whole dialog layout.
     */
    private fun bindDetail(root: View, platform: Platform, countryName: String) {
        val detailCard = root.findViewById<LinearLayout>(R.id.N)
        ClickUtils.applyPressedViewScale(detailCard)
        // Debouncing keeps rapid taps from opening several country dialogs.
        ClickUtils.applySingleDebouncing(detailCard) {
            onDetailClick(this, it)
        }
        val start = Color.parseColor(StringDecoder.decode("", ""))
        val end = Color.parseColor(StringDecoder.decode("", ""))
        val cashView = root.findViewById<TextView>(R.id.i0)
        cashView.setText(numberFormat.format(platform.coin))
        applyGradient(cashView, start, end)
        val goldView = root.findViewById<TextView>(R.id.h0)
        goldView.setText(StringDecoder.decode("", "") + platform.coin2currency)
        applyGradient(goldView, start, end)
        val currencyView = root.findViewById<TextView>(R.id.d0)
        // The currency is taken from the first goods of the first factory. An empty list throws,
        // and the catch falls back to launchCountry.
        val currency = try {
            platform.factoryList[0].goods[0].currency
        } catch (e: Exception) {
            platform.launchCountry
        }
        currencyView.setText(currency)
        root.findViewById<TextView>(R.id.e0).setText(countryName)
        val iconView = root.findViewById<ImageView>(R.id.C)
        // namedIcons holds pairs whose second element is the image resource. Without an entry the
        // icon goes INVISIBLE, which keeps its space in the layout.
        val iconRes = IconLookup.namedIcons.get(platform.launchCountry)
        if (iconRes != null) {
            iconView.setImageResource(iconRes.second)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.INVISIBLE
        }
    }

    private fun onDetailClick(goodsDialog: WithdrawGoodsDialog, view: View) {
        EventTracker.trackPairs(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") to StringDecoder.decode("", "")
        )
        val dialog = countryCode?.let {
            SwitchCountryDialog(goodsDialog.activity, it)
        }
        dialog?.show()
    }
    private fun applyGradient(text: TextView, startColor: Int, endColor: Int) {
        // Posting waits for layout, since the width is 0 before the view is measured. The gradient
        // runs horizontally across the measured width and clamps beyond it.
        text.post {
            val width = text.width.toFloat()
            val shader = LinearGradient(0.0f, 0.0f, width, 0.0f, startColor, endColor, Shader.TileMode.CLAMP)
            text.paint.setShader(shader)
            text.invalidate()
        }
    }

    private fun fetchGoods() {
        // Runs in the activity's lifecycleScope, not one tied to the dialog. window!! throws if
        // the dialog has no window yet.
        activity.lifecycleScope.launch {
            val root = window!!.decorView.rootView
            try {
                progressBar.visibility = View.VISIBLE
                val goods = ApiClient.queryGoodsNew()
                val countryName = AppStartConfigRepo.getCountryFullName(goods.launchCountry)
                // countryCode is stored before binding, so it stays set even if a bind step throws
                // afterwards.
                countryCode = goods.launchCountry
                withContext(Dispatchers.Main) {
                    bindDetail(root, goods, countryName)
                    bindGoods(goods)
                }
            } catch (e: Exception) {
                // Any failure, in the request or while binding, ends in a short toast. The finally
                // block hides the progress bar on both paths.
                e.printStackTrace()
                ToastUtils.showShort(R.string.F)
            } finally {
                withContext(Dispatchers.Main) {
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The stored flag makes the hint appear only once per store. The animator is kept so
     * onDetachedFromWindow can cancel it.
     */
    private fun showHintOnce(dialog: View) {
        val shown = MmkvStore.getBoolean(StringDecoder.decode("", ""))
        if (!shown) {
            val hintView = dialog.findViewById<ImageView>(R.id.G)
            hintView.visibility = View.VISIBLE
            hintAnimator = ViewUtils.createPulseAnimator(hintView).apply { start() }
            MmkvStore.put(StringDecoder.decode("", ""), true)
        }
    }

    private fun onCancelClick(goodsDialog: WithdrawGoodsDialog, view: View) {
        goodsDialog.dismiss()
        return
    }

    private fun onHelpClick(goodsDialog: WithdrawGoodsDialog, view: View) {
        val dialog = NoticeDialog(goodsDialog.activity)
        dialog.show()
        return
    }

    private fun onRecordClick(goodsDialog: WithdrawGoodsDialog, recordButton: ImageView, view: View) {
        EventTracker.trackPairs(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") to StringDecoder.decode("", "")
        )
        val dialog = WithdrawRecordDialog(goodsDialog.activity)
        dialog.show()
        // Opening the records also hides the one-time hint image, whether or not it was showing.
        recordButton.rootView.findViewById<ImageView>(R.id.G).visibility = View.GONE
        return
    }

    private fun onInfoClick(goodsDialog: WithdrawGoodsDialog, view: View) {
        val dialog = InputDialog(goodsDialog.activity)
        dialog.show()
    }

    /**
     * Paired with show, so DialogTracker only holds this dialog while it is displayed.
     */
    override fun dismiss() {
        DialogTracker.removeDialog(this)
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.n)
        // The tracking event fires once for each creation of the dialog.
        EventTracker.trackPairs(StringDecoder.decode("", ""))
        val cancel = findViewById<Button>(R.id.f)
        cancel.setOnClickListener {
            onCancelClick(this, it)
        }
        val help = findViewById<ImageView>(R.id.H)
        help.setOnClickListener {
            onHelpClick(this, it)
        }
        val recordButton = findViewById<ImageView>(R.id.F)
        recordButton.setOnClickListener {
            onRecordClick(this, recordButton, it)
        }
        countView = findViewById<AppCompatTextView>(R.id.R)
        // countView must be assigned before refreshCount, which reads it.
        refreshCount()
        tabLayout = findViewById<LinearLayout>(R.id.X)
        contentContainer = findViewById<FrameLayout>(R.id.w)
        progressBar = findViewById<ProgressBar>(R.id.T)
        editButton = findViewById<ImageButton>(R.id.g)
        editButton.setOnClickListener {
            onInfoClick(this, it)
        }
        // launchWhenResumed pauses collection while the activity is not resumed. Every event,
        // whatever its kind, ends in a refetch. Ready also shows the hint, and Empty refreshes the
        // coin count and returns to the first tab.
        eventsJob = activity.lifecycleScope.launchWhenResumed {
            ResultChannel.events.collect {
                if (it == RewardResult.Ready) {
                    val root = window!!.decorView.rootView
                    showHintOnce(root)
                } else if (it == RewardResult.Empty) {
                    refreshCount()
                    selectedIndex = 0
                }
                fetchGoods()
            }
        }
        // Initial load, independent of the event stream.
        fetchGoods()
        setOnDismissListener { onDismissed(it) }
        window?.let {
            // Passes false so the system bar content is drawn for the dialog's dark backdrop.
            SystemBars.setLightMode(it, false)
        }
    }

    /**
     * Stops the timer, the event collection and the hint pulse when the dialog leaves the window,
     * since none of them is tied to the dialog otherwise.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer.cancel()
        eventsJob?.cancel()
        hintAnimator?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to fill the screen each time the dialog starts.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun show() {
        DialogTracker.addDialog(this)
        super.show()
    }
}
