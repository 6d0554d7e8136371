/*
 * Shows a goods-return message whose positive button only dismisses. After dismissal it opens a
 * rebate dialog when a coin amount is owed and reports analytics when fakeUser is 1.
 */
package com.rentarel.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.rentarel.analytics.Analytics
import com.rentarel.crimson.R
import com.rentarel.common.ResourceStrings

class GoodsReturnDialog(
    context: FragmentActivity,
    private val goodsId: Int,
    private val content: String,
    private val returnCoin: Int,
    private val fakeUser: Int
) : BaseDialog(context) {

    override fun getLayoutRes(): Int = R.layout.k

    override fun getTitleRes(): Int = R.string.l0

    override fun setupContent(view: View) {
        view.findViewById<TextView>(R.id.V).text = content

        setPositiveText(ResourceStrings.getString(R.string.k0))

        // Runs on dismissal, including through onPositiveAction. A returnCoin of zero or less
        // skips the rebate dialog.
        setOnDismissListener {
            if (returnCoin > 0) {
                WithdrawRebateDialog(activity, goodsId, returnCoin).show()
            }
            
            if (fakeUser == 1) {
                Analytics.report()
            }
        }
    }

    override fun onPositiveAction() {
        dismiss()
    }
}
