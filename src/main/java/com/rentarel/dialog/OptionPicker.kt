/*
 * Shows a two-button choice dialog that can turn itself into a single-action dialog based on a
 * remote config value. In that mode it clears the custom container and puts a single tip view in
 * it, whose click reports index 0 and then calls the tip-confirm listener. Both listeners are
 * optional and are set through the setters.
 */
package com.rentarel.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ClickUtils
import com.rentarel.crimson.R
import com.rentarel.common.RemoteConfig
import com.rentarel.strings.StringDecoder

internal class OptionPicker(
    context: Context,
    isDouble: Boolean
) : ChoiceDialog(context, isDouble) {
    /**
     * Gets the chosen index; the tip view only ever passes 0.
     */
    private var indexSelectedListener: ((Int) -> Unit)? = null
    private var tipConfirmListener: ((OptionPicker) -> Unit)? = null

    override val leftButtonId: Int
        get() = R.id.k0

    override val rightButtonId: Int
        get() = R.id.l0

    override fun createContentView(): View {
        return layoutInflater.inflate(R.layout.p, null)
    }

    override fun onContentReady(contentView: View) {
        val key = StringDecoder.decode("", "")
        val value = RemoteConfig.getConfigValue(key)
        val defaultValue = StringDecoder.decode("", "")
        // Uses the decoded default when remote config gives null.
        val configValue = if (value != null) value else defaultValue
        if (configValue == StringDecoder.decode("", "")) {
            doubleMode = false
            val customContainer = contentView.findViewById<ViewGroup>(R.id.i)
            // Clearing first leaves the tip view as the container's only child.
            customContainer.removeAllViews()
            // attachToRoot false returns the tip view itself with the container's layout params,
            // so it is added explicitly on the next line.
            val tipBtn = layoutInflater.inflate(R.layout.q, customContainer, false)
            customContainer.addView(tipBtn)
            // Debounced so rapid taps fire once; the index listener runs before the tip-confirm
            // listener.
            ClickUtils.applySingleDebouncing(tipBtn) { _ ->
                indexSelectedListener?.invoke(0)
                tipConfirmListener?.invoke(this)
            }
        }
    }

    fun setTipConfirmListener(listener: (OptionPicker) -> Unit) {
        tipConfirmListener = listener
    }

    fun setIndexSelectedListener(listener: (Int) -> Unit) {
        indexSelectedListener = listener
    }
}
