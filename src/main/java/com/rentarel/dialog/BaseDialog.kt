/*
 * Provides a shared dialog frame: `onCreate` inflates a fixed frame layout and looks up its title,
 * header, content, footer, action and close views. It then inflates the subclass layout from
 * `getLayoutRes` into the content container and passes it to `setupContent`. Subclasses supply the
 * title (-1 hides it), the content and the `onPositiveAction`/`onCloseRequested` hooks. While
 * `loadingFlow` is true, the positive button and close icon ignore clicks. `show` and `dismiss`
 * register and unregister the dialog with `DialogTracker`, and `show` then sizes and centres the
 * window. The view fields stay null until `onCreate`, so the public helpers have no effect if
 * called before the first `show`.
 */
package com.rentarel.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ClickUtils
import com.rentarel.common.ResourceUtils
import com.rentarel.crimson.R
import com.rentarel.dialogs.DialogTracker
import com.rentarel.common.ResourceStrings
import com.rentarel.util.SystemBars
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 基础弹框类
 *
 * 提供统一的：
 * - 窗口初始化
 * - Loading状态
 * - 关闭按钮逻辑
 *
 * 子类通过 [setupContent] 注入页面
 */
abstract class BaseDialog(context: FragmentActivity) : Dialog(context, R.style.a) {

    /**
     * Assigned in `onCreate` from the window's decor view; reading it before the first `show`
     * throws `UninitializedPropertyAccessException`.
     */
    lateinit var rootView: View
    /**
     * Keeps the `FragmentActivity` type, since `Dialog.getContext()` is only a `Context`; used as
     * the inflater context for the subclass layout.
     */
    val activity: FragmentActivity = context

    // 标题
    private var titleView: TextView? = null

    // 底部容器
    private var buttonRow: LinearLayout? = null

    // 操作区域
    private var actionArea: RelativeLayout? = null
    /**
     * These action-area views are only touched by `showConfirmAction`, `enableAction` and
     * `disableAction`.
     */
    private var iconView: ImageView? = null
    private var actionLabel: TextView? = null
    private var confirmText: TextView? = null

    // 提交按钮
    private var positiveButton: Button? = null

    // 内容容器
    private var headerContainer: RelativeLayout? = null
    /**
     * Receives the subclass layout in `onCreate`.
     */
    private var contentContainer: FrameLayout? = null

    // 关闭按钮
    private var closeIcon: ImageView? = null

    /**
     * Hook for the positive button, reached through `onPositiveClick` and skipped while loading,
     * and for the action area set up by `showConfirmAction`; the default does nothing.
     */
    open fun onPositiveAction() {}

    /**
     * While true, `onPositiveClick` and `onCloseIconClick` drop clicks; nothing in this class
     * changes it, so subclasses or callers must set and clear it.
     */
    val loadingFlow = MutableStateFlow(false)

    /**
     * 子类提供标题资源
     */
    abstract fun getTitleRes(): Int

    /**
     * 子类提供页面布局
     */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    /**
     * 初始化页面内容
     */
    abstract fun setupContent(view: View)

    /**
     * 页面初始化前回调
     */
    private fun onPreCreate() {}

    /**
     * Reached from the close icon only when not loading; overriding without calling `dismiss`
     * keeps the dialog open.
     */
    open fun onCloseRequested() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Outside taps do not close the dialog; the back key still cancels by default.
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.a)
        rootView = window!!.decorView.rootView

        // These lookups must follow `setContentView`, otherwise they return null and every helper
        // silently does nothing.
        titleView = findViewById(R.id.Z)
        positiveButton = findViewById(R.id.h)
        closeIcon = findViewById(R.id.B)
        contentContainer = findViewById(R.id.p)
        headerContainer = findViewById(R.id.Q)
        buttonRow = findViewById(R.id.O)
        actionArea = findViewById(R.id.M)
        iconView = findViewById(R.id.y)
        confirmText = findViewById(R.id.v0)
        actionLabel = findViewById(R.id.p0)

        // Runs after the view lookups but before the title and content are set up.
        onPreCreate()
        val titleRes = getTitleRes()
        // A title resource of -1 clears and hides the title; the header then gets 20dp of top
        // padding and a 10dp top margin instead.
        if (titleRes == -1) {
            titleView?.text = ""
            titleView?.visibility = View.GONE
            headerContainer?.apply {
                val paddingTop = ResourceUtils.dp2px(20)
                setPadding(
                    paddingLeft, paddingTop, paddingRight, paddingBottom
                )
            }
            headerContainer?.apply {
                // The cast assumes the header's parent supplies `MarginLayoutParams`; reassigning
                // the params makes the new margin take effect.
                val layoutParams =
                    this.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = ResourceUtils.dp2px(10)
                this.layoutParams = layoutParams
            }
        } else {
            titleView?.visibility = View.VISIBLE
            titleView?.setText(titleRes)
        }
        // Single-debounced, and routed through `onPositiveClick` so the loading check applies.
        ClickUtils.applySingleDebouncing(positiveButton) { onPositiveClick() }
        // Passing the container with `attachToRoot` false gives the content root layout params of
        // the container's type; the view is added explicitly on the next line.
        val contentView = LayoutInflater.from(activity).inflate(
            getLayoutRes(), contentContainer, false
        )
        contentContainer?.addView(contentView)

        // Called after the content is attached and all fields are set, so subclasses may call
        // `setPositiveText` and the other helpers here.
        setupContent(contentView)
        closeIcon?.setOnClickListener { onCloseIconClick() }
        // 调整窗口系统栏样式
        window?.let { win ->
            SystemBars.setLightMode(win, false)
        }
    }

    private fun onPositiveClick() {
        if (!loadingFlow.value) {
            onPositiveAction()
        }
    }

    /**
     * 事件监听处理，关闭图标
     */
    private fun onCloseIconClick() {
        if (!loadingFlow.value) {
            onCloseRequested()
        }
    }

    /**
     * 弹出弹框
     */
    override fun show() {
        // 弹框弹出前，添加一个弹框对象到[DialogTracker]里面
        DialogTracker.addDialog(this)
        // `super.show()` runs `onCreate` on the first show; registering first means the tracker
        // already holds the dialog at that point.
        super.show()
        // Width and gravity are applied after showing, and again on every `show`.
        applyWindowLayout()
    }

    /**
     * 弹框消失
     */
    override fun dismiss() {
        // 弹框消失前，移除弹框对象
        DialogTracker.removeDialog(this)
        // `cancel()` also ends in `dismiss()`, so a back-key cancel removes the dialog from the
        // tracker too.
        super.dismiss()
    }

    /**
     * 窗口布局
     */
    private fun applyWindowLayout() {
        window?.apply {
            // Clears the window background so only the inflated frame layout draws.
            setBackgroundDrawableResource(android.R.color.transparent)

            // The attributes object is edited and then reassigned, and that reassignment is what
            // applies the new width and gravity to the window.
            attributes = attributes.apply {
                // 宽度默认占屏幕的 90%
                width = getDialogWidth()
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * 窗口宽度，默认占屏幕的 90%
     */
    open fun getDialogWidth(): Int = (context.resources.displayMetrics.widthPixels * 0.9).toInt()

    /**
     * 设置按钮文字
     *
     * @param text 按钮文字
     */
    fun setPositiveText(text: String) {
        positiveButton?.text = text
    }

    /**
     * 显示确定操作
     *
     * @param isEnable 操作是否可用
     * @param onClick 点击确定时的回调
     */
    fun showConfirmAction(isEnable: Boolean, onClick: (() -> Unit)?) {
        // Switches the footer to confirm mode: the row and `confirmText` are shown and the
        // positive button is hidden.
        buttonRow?.visibility = View.VISIBLE
        confirmText?.visibility = View.VISIBLE
        positiveButton?.visibility = View.GONE

        // The `isEnable` flag only chooses the icon visibility and the label text here;
        // clickability is changed by `enableAction`/`disableAction`.
        iconView?.visibility = if (isEnable) View.VISIBLE else View.GONE
        actionLabel?.text =
            if (isEnable) ResourceStrings.getString(R.string.h0)
            else ResourceStrings.getString(R.string.i0)

        // A null `onClick` makes the tap do nothing; this listener is not debounced.
        confirmText?.setOnClickListener {
            onClick?.invoke()
        }
        // Calls `onPositiveAction` directly rather than through `onPositiveClick`, so
        // `loadingFlow` is not consulted on this path.
        ClickUtils.applySingleDebouncing(actionArea) { onPositiveAction() }
    }

    fun hidePositiveButton() {
        positiveButton?.visibility = View.GONE
    }

    /**
     * Makes the action area clickable and focusable again and shows the icon.
     */
    fun enableAction() {
        iconView?.visibility = View.VISIBLE
        actionLabel?.setText(R.string.h0)
        actionArea?.apply {
            isClickable = true
            isFocusable = true
        }
    }

    /**
     * Stops the action area responding to taps and hides the icon.
     */
    fun disableAction() {
        iconView?.visibility = View.GONE
        actionLabel?.setText(R.string.g0)
        actionArea?.apply {
            isClickable = false
            isFocusable = false
        }
    }

    fun setPositiveEnabled(isEnabled: Boolean) {
        positiveButton?.isEnabled = isEnabled
    }
}
