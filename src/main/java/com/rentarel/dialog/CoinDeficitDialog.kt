/*
 * Shows a dialog with no title telling the user how many coins they lack for a product, with one
 * button that only dismisses.
 */
package com.rentarel.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.rentarel.catalog.Product
import com.rentarel.crimson.R
import com.rentarel.common.ResourceStrings
import kotlin.math.abs

/** 弹框，钻石不足弹框
 *
 * @param context 上下文
 * @param good 具体商品
 * @param userCoin 用户拥有的钻石
 */
class CoinDeficitDialog(
    context: FragmentActivity,
    private val good: Product,
    private val userCoin: Int
) : BaseDialog(context) {

    override fun getLayoutRes(): Int {
        return R.layout.d
    }

    override fun getTitleRes(): Int {
        // -1 makes `BaseDialog` hide the title and add header spacing instead.
        return -1
    }

    /**
     *
     * @param view 内容视图
     */
    override fun setupContent(view: View) {
        val contentView = view.findViewById<TextView>(R.id.w0)
        // `abs` always yields a non-negative count; for example, a cost of 120 and a balance of 50
        // give 70, and a balance of 150 would give 30.
        contentView.text = ResourceStrings.formatString(
            R.string.S, abs(good.coin - userCoin)
        )
        setPositiveText(ResourceStrings.getString(R.string.R))
    }

    /**
     * Dismisses without buying anything.
     */
    override fun onPositiveAction() {
        dismiss()
    }
}
