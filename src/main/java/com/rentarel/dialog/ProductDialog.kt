/*
 * Shows one product's name, its remarks joined into one text, and a list of requirement rows. Each
 * row compares the platform's current value with the product's need. Only requirements the product
 * sets above zero get a row. The confirm button is enabled only when the product's enable flag is
 * 1. Confirming opens AccountConfirmDialog for the factory at factoryIndex and closes this dialog.
 */
package com.rentarel.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.rentarel.catalog.Platform
import com.rentarel.catalog.Product
import com.rentarel.common.ResourceStrings
import com.rentarel.crimson.R
import com.rentarel.strings.StringDecoder
import com.rentarel.common.ResourceUtils

class ProductDialog(
    context: FragmentActivity,
    private val info: Platform,
    private val factoryIndex: Int,
    private val good: Product
) : BaseDialog(context) {

    override fun getLayoutRes(): Int = R.layout.f

    override fun getTitleRes(): Int = -1

    override fun setupContent(content: View) {
        val mName = content.findViewById<TextView>(R.id.o)
        val mIntro = content.findViewById<TextView>(R.id.U)
        val mRv = content.findViewById<RecyclerView>(R.id.J)

        setPositiveText(ResourceStrings.getString(R.string.X))

        mRv.addItemDecoration(SpacingItemDecoration(Spacing(0, ResourceUtils.dp(10))))
        mName.text = ResourceStrings.formatString(R.string.Y, good.name)

        val list = good.remarks

        // 把 list 合成成一个 String
        val sb = StringBuffer()
        for (i in list.indices) {
            sb.append(list[i])
            // The separator goes only between remarks, never after the last one. An empty list
            // leaves the intro empty.
            if (i < list.size - 1) sb.append(StringDecoder.decode("", ""))
        }
        mIntro.text = sb.toString()

        // 生成配置 list
        val beanList: MutableList<ConditionItem> = mutableListOf()

        if (good.coin > 0) {
            val coin = info.coin
            val needCoin = good.coin
            // The text shows current over required, e.g. 120/100. The row is enabled when current
            // meets or exceeds the requirement, as 120 >= 100 does here.
            val bean = ConditionItem(
                R.drawable.j,
                "$coin" + "/" + "$needCoin",
                coin >= needCoin
            )
            beanList.add(bean)
        }

        if (good.activeDays > 0) {
            val onlineDay = info.activeDays
            val needOnlineDay = good.activeDays
            val bean = ConditionItem(
                R.drawable.x,
                "$onlineDay" + "/" + "$needOnlineDay",
                onlineDay >= needOnlineDay
            )
            beanList.add(bean)
        }

        if (good.durian > 0) {
            val item = info.durian
            val needItem = good.durian
            // This is the only row that passes an icon padding, 3 dp.
            val bean = ConditionItem(
                R.drawable.m,
                "$item" + "/" + "$needItem",
                item >= needItem, ResourceUtils.dp(3)
            )
            beanList.add(bean)
        }

        if (good.level > 0) {
            val role = info.level
            val needRole = good.level
            val bean = ConditionItem(
                R.drawable.y,
                "$role" + "/" + "$needRole",
                role >= needRole
            )
            beanList.add(bean)
        }

        // Rows appear in the order coin, active days, durian, level, skipping any the product does
        // not require.
        mRv.adapter = ConditionAdapter(beanList)
        setPositiveEnabled(good.enable == 1)
    }

    override fun onPositiveAction() {
        // factoryIndex is used as given, so it must be a valid index into info.factoryList or this
        // call throws.
        AccountConfirmDialog(activity, info.factoryList[factoryIndex], good).show()
        dismiss()
    }

    override fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT
}
