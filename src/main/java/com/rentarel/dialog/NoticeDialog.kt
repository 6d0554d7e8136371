/*
 * Shows a titled notice with a fixed content layout and a positive button that just dismisses.
 */
package com.rentarel.dialog

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.rentarel.common.ResourceUtils
import com.rentarel.crimson.R

/**
 * 弹窗：通知
 *
 * @param context 上下文
 */
class NoticeDialog(context: FragmentActivity) : BaseDialog(context) {

    override fun getLayoutRes(): Int {
        return R.layout.o
    }

    override fun getTitleRes(): Int {
        return R.string.e0
    }

    override fun setupContent(view: View) {
        (view as? ViewGroup)?.apply {
            // Applied only when the content root is a `ViewGroup`; it lets children draw outside
            // its bounds and padding.
            clipChildren = false
            clipToPadding = false
        }
        // 设置确定按钮文字
        setPositiveText(ResourceUtils.getString(R.string.d0))
    }

    /**
     * No other action beyond closing.
     */
    override fun onPositiveAction() {
        dismiss()
    }
}
