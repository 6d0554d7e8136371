package com.rentarel.dialog

import android.content.Context
import android.view.View

import com.rentarel.crimson.R

/**
 * 文件作用：实现选项弹窗B。
 */
class ChoicePopupB(context: Context, isDouble: Boolean) : ChoiceDialog(context, isDouble) {
    override fun getLeftButtonId(): Int = R.id.k0

    override fun createContentView(): View {
        return layoutInflater.inflate(R.layout.p, null)
    }

    override fun getRightButtonId(): Int = R.id.l0
}
