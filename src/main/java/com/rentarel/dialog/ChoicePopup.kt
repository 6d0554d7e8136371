/*
 * Supplies ChoiceDialog with a content view inflated from a layout resource and with the view ids
 * it uses for its left and right buttons.
 */
package com.rentarel.dialog

import android.content.Context
import android.view.View

import com.rentarel.crimson.R

/**
 * 文件作用：实现选项弹窗。
 */
class ChoicePopup(context: Context, isDouble: Boolean) : ChoiceDialog(context, isDouble) {
    override val leftButtonId: Int get() = R.id.k0

    override fun createContentView(): View {
        return layoutInflater.inflate(R.layout.p, null)
    }

    override val rightButtonId: Int get() = R.id.l0
}
