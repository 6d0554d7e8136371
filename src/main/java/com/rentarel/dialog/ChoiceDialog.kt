/*
 * An abstract Android dialog that places a subclass-supplied body inside a shared layout and
 * switches controls, padding and a marker between single and double mode. Touch listeners on the
 * container, close icon and action text record where the finger went down. Debounced click
 * handlers then pass those coordinates, a click count and the milliseconds since onCreate to the
 * registered listeners. Container clicks also add the screen position to a persisted, bounded
 * history, and a position repeated up to a configurable limit triggers a report and a tracked
 * event. show and dismiss register the dialog with DialogTracker, and startTimeout schedules a
 * 20-second task that undoes its view swap.
 */
package com.rentarel.dialog

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ClickUtils
import com.rentarel.strings.StringDecoder
import com.rentarel.crimson.R
import com.rentarel.dialogs.DialogTracker
import com.rentarel.dialogs.RewardFormatter
import com.rentarel.common.ResourceStrings
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.common.MmkvStore
import com.rentarel.common.RemoteConfig
import com.rentarel.thread.MainDispatcher
import com.rentarel.token.TokenProvider
import com.rentarel.tracker.EventTracker
import com.rentarel.common.ResourceUtils
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

/**
 * Subclasses supply the body view and the ids of the two button text views that bindContent fills.
 * The isDouble flag selects the variant for everything built in onCreate.
 */
abstract class ChoiceDialog(
    context: Context,
    isDouble: Boolean
) : Dialog(context, R.style.a) {
    /**
     * Read in onCreate and by choose, so changing it after onCreate leaves the already configured
     * views as they are.
     */
    protected var doubleMode = isDouble

    /** 选择结果回调 */
    private var choiceListener: ((Int, Int, Int, Long) -> Unit)? = null

    /** 点击确认回调 */
    private var confirmListener: ((Int, Int, Int, Long) -> Unit)? = null

    /** 记录点击次数回调 */
    private var tapListener: ((Int, Int, Int, Long) -> Unit)? = null

    /**
     * 选择回调。
     */
    private var selectionListener: ((ChoiceDialog) -> Unit)? = null

    /**
     * 关闭回调。
     */
    var closeListener: ((ChoiceDialog) -> Unit)? = null
    /**
     * Fetched once, when the instance is constructed.
     */
    val token = TokenProvider.getToken()
    private lateinit var marker: View
    private lateinit var messageView: TextView
    /**
     * Set in onCreate, and every listener's elapsed value is measured from it in milliseconds.
     */
    private var startTime: Long = 0L
    /**
     * Incremented only on container clicks while a tapListener is set. The close and action
     * handlers pass its current value without changing it.
     */
    private var clickCount = 0
    /**
     * Becomes true after super.show and false after super.dismiss.
     */
    var shown = false
        private set
    var isButtonsEnabled = true
    /**
     * Invoked in onCreate after the consecutive count is updated but before the body view is
     * created and attached.
     */
    private var createdCallback: (() -> Unit)? = null
    /**
     * Kept so onDetachedFromWindow can cancel the animation started on the container.
     */
    private var pulse: Animator? = null
    abstract val leftButtonId: Int
    abstract val rightButtonId: Int

    /**
     * 创建弹窗内容视图。
     */
    abstract fun createContentView(): View

    /**
     * For example, choose(10, 15) returns 15 in double mode and 10 otherwise.
     */
    fun <T> choose(single: T, double: T): T {
        return if (doubleMode) double else single
    }

    fun setChoiceListener(listener: ((Int, Int, Int, Long) -> Unit)?) {
        choiceListener = listener
    }

    fun setConfirmListener(listener: ((Int, Int, Int, Long) -> Unit)?) {
        confirmListener = listener
    }

    fun setTapListener(listener: ((Int, Int, Int, Long) -> Unit)?) {
        tapListener = listener
    }

    fun setSelectionListener(listener: ((ChoiceDialog) -> Unit)?) {
        selectionListener = listener
    }

    fun setCreatedCallback(callback: (() -> Unit)?) {
        createdCallback = callback
    }

    fun bindContent(
        title: String,
        message: String,
        action: String,
        left: String?,
        right: String?,
        kind: Int = 0
    ) {
        // Looks views up on the dialog, so it only works after onCreate has set the content view.
        // Title, message and action tolerate a missing view, but the icon and both button views
        // must exist.
        val titleText = findViewById<TextView>(R.id.Y)
        val messageText = findViewById<TextView>(R.id.j)
        val actionText = findViewById<TextView>(R.id.a0)
        val icon = findViewById<ImageView>(R.id.d)
        titleText?.text = title
        messageText?.text = message
        actionText?.text = action
        icon.setImageResource(RewardFormatter.getIconRes(kind))
        findViewById<TextView>(leftButtonId).text = left
        findViewById<TextView>(rightButtonId).text = right
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        // Fills counts from the persisted history before any click can add a new entry.
        rebuildCounts()
        
        startTime = System.currentTimeMillis()
        val contentView = layoutInflater.inflate(R.layout.l, null)
        // The count is shared by all instances: each double-mode creation adds one and any
        // single-mode creation resets it. Double, double, single gives 1, 2, 0.
        if (doubleMode) {
            consecutiveCount++
        } else {
            consecutiveCount = 0
        }
        createdCallback?.invoke()
        val contentContainer = contentView.findViewById<FrameLayout>(R.id.p)
        val body = createContentView()
        // The subclass body must contain R.id.A, which is hidden in double mode.
        body.findViewById<View>(R.id.A).visibility = if (doubleMode) View.GONE else View.VISIBLE
        contentContainer.addView(body)
        messageView = contentView.findViewById(R.id.j)
        marker = contentView.findViewById(R.id.z)
        // INVISIBLE keeps the marker's space in the layout in single mode.
        marker.visibility = if (doubleMode) View.VISIBLE else View.INVISIBLE
        
        var rawX = 0
        var rawY = 0
        var x = 0
        var y = 0
        val container = contentView.findViewById<LinearLayoutCompat>(R.id.e)
        pulse = startPulse(container)
        // Stores the down-event positions, then delegates to onTouchEvent so the view still
        // produces the click that the debounced handler below receives.
        container.setOnTouchListener { view, event ->
            if (view == null) return@setOnTouchListener false
            
            if (event != null && 
                event.action == MotionEvent.ACTION_DOWN) {
                rawX = event.rawX.toInt()
                rawY = event.rawY.toInt()
                x = event.x.toInt()
                y = event.y.toInt()
            }
            view.onTouchEvent(event)
        }
        // The handler reads the captured variables, so it gets the position of the most recent
        // down event.
        ClickUtils.applySingleDebouncing(container) {
            this@ChoiceDialog.onChoiceClicked(rawX, rawY, this@ChoiceDialog, x, y, it)
        }
        // Only notifies closeListener and does not close the dialog itself.
        val dismiss = {
            closeListener?.invoke(this)
            Unit
        }
        var touchX = 0
        var touchY = 0
        val closeView = contentView.findViewById<ImageView>(R.id.x)
        // The close icon is shown only in single mode, and the action text only in double mode.
        closeView.visibility = if (!doubleMode) View.VISIBLE else View.GONE
        closeView.setOnTouchListener { view, event ->
            if (view == null) return@setOnTouchListener false
            
            if (event != null && 
                event.action == MotionEvent.ACTION_DOWN) {
                touchX = event.x.toInt()
                touchY = event.y.toInt()
            }
            view.onTouchEvent(event)
        }
        ClickUtils.applySingleDebouncing(closeView) { view ->
            this@ChoiceDialog.onConfirmClicked(this@ChoiceDialog, touchX, touchY, dismiss, view)
        }
        var actionX = 0
        var actionY = 0
        val actionView = contentView.findViewById<TextView>(R.id.a0)
        
        actionView.visibility = if (!doubleMode) View.INVISIBLE else View.VISIBLE
        // Double mode pads 15dp horizontally and 10dp vertically. Single mode pads 15dp left, 5dp
        // right and 5dp vertically.
        if (doubleMode) {
            val padVertical = ResourceUtils.dpToPx(10)
            val padHorizontal = ResourceUtils.dpToPx(15)
            actionView.setPadding(
                padHorizontal,
                padVertical,
                padHorizontal,
                padVertical
            )
        } else {
            val padVertical = ResourceUtils.dpToPx(5)
            val padLeft = ResourceUtils.dpToPx(15)
            val padRight = ResourceUtils.dpToPx(5)
            actionView.setPadding(
                padLeft,
                padVertical,
                padRight,
                padVertical
            )
        }
        actionView.setOnTouchListener { view, event ->
            if (view == null) return@setOnTouchListener false
            
            if (event != null && 
                event.action == MotionEvent.ACTION_DOWN) {
                actionX = event.x.toInt()
                actionY = event.y.toInt()
            }
            view.onTouchEvent(event)
        }
        ClickUtils.applySingleDebouncing(actionView) { view ->
            this@ChoiceDialog.onTapConfirmed(this@ChoiceDialog, actionX, actionY, dismiss, view)
        }
        
        setContentView(contentView)
        
        // The sound plays unless the stored flag is false, and the flag defaults to true when
        // absent. The player releases itself on completion.
        if (MmkvStore.getBoolean(StringDecoder.decode("", ""), true)) {
            MediaPlayer.create(context, R.raw.a)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        }
        
        // Runs after setContentView, so subclasses can look up views here.
        onContentReady(contentView)
        
        window?.decorView?.invalidate()
    }

    /** 子类初始化额外控件 */
    open fun onContentReady(root: View) {
    }

    override fun onStart() {
        super.onStart()
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        // The width is 80% of the screen, for example 864 px on a 1080 px display.
        val width = (screenWidth * 0.8).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * 记录本次点击的选择信息。
     */
    private fun recordHistory(value: String) {
        // Evicts the oldest entries and decrements their counts until there is room. With
        // historySize 20 and 20 entries, one is removed before the add, so the size stays 20.
        while (history.isNotEmpty() && history.size >= historySize) {
            val removed = history.removeFirst()
            counts[removed] = counts.getOrDefault(removed, 0) - 1
        }
        history.addLast(value)
        counts[value] = counts.getOrDefault(value, 0) + 1
        val current = counts.getOrDefault(value, 0)
        // Once a position reaches repeatLimit, every further click on it reports again while it
        // stays in the history.
        if (current >= repeatLimit) {
            // 同一位置重复点击次数达到阈值时上报
            val report = arrayListOf(StringDecoder.decode("", ""))
            CherryServiceWrapper.clickAcReport(report)
            val pairs = listOf(
                StringDecoder.decode("", "") to StringDecoder.decode("", ""),
                StringDecoder.decode("", "") to StringDecoder.decode("", ""),
                StringDecoder.decode("", "") to StringDecoder.decode("", "")
            )
            EventTracker.trackPairs(StringDecoder.decode("", ""), *pairs.toTypedArray())
        }
        // Joins the entries with the separator and persists the result, so the next instance's
        // lazy history reloads this list.
        val builder = StringBuffer()
        for (index in 0 until history.size) {
            builder.append(history[index])
            if (index != history.size - 1) {
                builder.append(historySeparator)
            }
        }
        MmkvStore.put(historyKey, builder.toString())
    }

    /**
     * 启动点击超时任务。
     */
    fun startTimeout() {
        // Shows a toast, reveals R.id.P and hides the container. After 20 seconds autoDismissTask
        // reverses the swap.
        val content = ResourceStrings.getString(R.string.J)
        ToastUtils.showShort(content)
        findViewById<View>(R.id.P).visibility = View.VISIBLE
        findViewById<View>(R.id.e).visibility = View.GONE
        MainDispatcher.postDelayed(20_000L, autoDismissTask)
    }

    /**
     * 取消点击超时任务。
     */
    fun cancelTimeout() {
        // removeCallbacks drops every pending post of this runnable, including any left by
        // repeated startTimeout calls.
        MainDispatcher.handler.removeCallbacks(autoDismissTask)
        findViewById<View>(R.id.P).visibility = View.GONE
        findViewById<View>(R.id.e).visibility = View.VISIBLE
    }

    /**
     * 显示提示条。
     */
    fun showBanner() {
        findViewById<View>(R.id.T).visibility = View.VISIBLE
    }

    /**
     * 隐藏提示条。
     */
    fun hideBanner() {
        findViewById<View>(R.id.T).visibility = View.GONE
    }

    override fun dismiss() {
        // Unregisters from the tracker before the window is dismissed.
        DialogTracker.removeDialog(this)
        super.dismiss()
        shown = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the container animation once the window is gone.
        pulse?.cancel()
    }

    override fun show() {
        // Registers before super.show, so the tracker already holds the dialog while it is
        // showing.
        DialogTracker.addDialog(this)
        super.show()
        shown = true
    }

    companion object {
        private var consecutiveCount = 0

        @JvmField
        val historyKey = StringDecoder.decode("", "")

        @JvmField
        val historySeparator = StringDecoder.decode("", "")

        fun consecutiveDoubleCount(): Int = consecutiveCount
    }

    /**
     * Loaded lazily from storage on first access, which is rebuildCounts in onCreate. A missing or
     * empty stored string gives an empty list.
     */
    private val history: LinkedList<String> by lazy {
        val serialized = MmkvStore.getString(StringDecoder.decode("", ""))
        if (serialized.isNullOrEmpty()) {
            LinkedList()
        } else {
            serialized.split(StringDecoder.decode("", ""))
                .let { list -> if (list.isEmpty()) LinkedList() else LinkedList(list) }
        }
    }

    /**
     * Maps each position key to how many times it occurs in the history.
     */
    private val counts = ConcurrentHashMap<String, Int>()

    /**
     * Parsed from remote config, with 20 as the fallback when the value is not an integer.
     */
    private val historySize: Int by lazy {
        val key = StringDecoder.decode("", "")
        val value = RemoteConfig.getConfigValue(key)
        try { Integer.parseInt(value) } catch (e: Exception) { 20 }
    }

    /**
     * Parsed from remote config, with 5 as the fallback when the value is not an integer.
     */
    private val repeatLimit: Int by lazy {
        val key = StringDecoder.decode("", "")
        val value = RemoteConfig.getConfigValue(key)
        try { Integer.parseInt(value) } catch (e: Exception) { 5 }
    }

    /**
     * Adds to the existing counts rather than replacing them, and is called only from onCreate.
     */
    private fun rebuildCounts() {
        if (history.isEmpty()) return
        history.forEach { counts[it] = counts.getOrDefault(it, 0) + 1 }
    }

    /**
     * Posted by startTimeout and runs after the delay, restoring the container.
     */
    private val autoDismissTask = Runnable {
        cancelTimeout()
    }

    private fun onChoiceClicked(
        rawX: Int,
        rawY: Int,
        dialog: ChoiceDialog,
        x: Int,
        y: Int,
        view: View
    ) {
        System.currentTimeMillis()
        // The history key uses screen coordinates, so a down at (340, 912) records "340*912". The
        // listener receives view-local x and y instead.
        dialog.recordHistory("${rawX}*${rawY}")
        val elapsed = System.currentTimeMillis() - dialog.startTime
        // clickCount only advances when a tapListener is registered, so the later listeners see 0
        // if none was set.
        dialog.tapListener?.let { listener ->
            dialog.clickCount++
            listener(dialog.clickCount, x, y, elapsed)
        }
        dialog.selectionListener?.invoke(dialog)
    }

    private fun onConfirmClicked(
        dialog: ChoiceDialog,
        x: Int,
        y: Int,
        dismiss: () -> Unit,
        view: View
    ) {
        // On the close icon path, choiceListener receives the current click count and the
        // icon-local coordinates, and closeListener is notified afterwards.
        dialog.choiceListener?.let { listener ->
            val elapsed = System.currentTimeMillis() - dialog.startTime
            listener(dialog.clickCount, x, y, elapsed)
        }
        dismiss()
    }

    private fun onTapConfirmed(
        dialog: ChoiceDialog,
        x: Int,
        y: Int,
        dismiss: () -> Unit,
        view: View
    ) {
        // On the action path, buttons are flagged disabled before confirmListener runs, and
        // closeListener is notified last.
        dialog.isButtonsEnabled = false
        dialog.confirmListener?.let { listener ->
            val elapsed = System.currentTimeMillis() - dialog.startTime
            listener(dialog.clickCount, x, y, elapsed)
        }
        dismiss()
    }
}
