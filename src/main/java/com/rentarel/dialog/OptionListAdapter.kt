/*
 * Lists `Country` items as single-choice rows. Each row shows "full name(name)", an icon looked up
 * by name, and a wrapping flexbox of factory tags, each tagged with an icon keyed by its
 * uppercased target org. The index in `selectedItemPosition` (-1 for none) marks the checked row.
 * A tap on another row rebinds both the old and new rows so their checkboxes update, then reports
 * the position and item through `onItemClick`.
 */
package com.rentarel.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.rentarel.catalog.Country
import com.rentarel.common.ResourceUtils
import com.rentarel.crimson.R
import com.rentarel.dialogs.IconLookup

/**
 * 列表适配器
 *
 * @param selectedItemPosition 选中项位置索引，-1 表示没有选中项。
 * @param dataList 列表数据
 * @param onItemClick 列表项点击事件
 */
class OptionListAdapter(
    private var selectedItemPosition: Int,
    private val dataList: List<Country>,
    private val onItemClick: (Int, Country) -> Unit
) : RecyclerView.Adapter<OptionListAdapter.ItemViewHolder>() {

    /**
     * Finds the row's views once per inflated row so that rebinding reuses them.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.k)

        val labelView: TextView = itemView.findViewById(R.id.d0)
        val tagContainer: FlexboxLayout = itemView.findViewById(R.id.v)

        val iconView: ImageView = itemView.findViewById(R.id.D)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.t,
                parent, false
            )
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = dataList[position]
        val code = item.getName()
        // For example, a full name of "Alpha" and a name of "AL" give the label "Alpha(AL)".
        holder.labelView.text = "${item.getFullName()}(${code})"

        // 显示图标
        val map = IconLookup.namedIcons
        // The second element of the mapped pair is the drawable resource; with no entry the icon
        // becomes `INVISIBLE`, which keeps its space so labels stay aligned.
        map[code]?.let {
            holder.iconView.visibility = View.VISIBLE
            holder.iconView.setImageResource(it.second)
        } ?: run {
            holder.iconView.visibility = View.INVISIBLE
        }

        // 获取Factory列表，并用flexbox布局来展示所有元素
        holder.tagContainer.removeAllViews()
        // Tags are rebuilt on every bind, and the preceding `removeAllViews` drops tags left over
        // from a recycled row.
        for ((index, factory) in item.getFactories().withIndex()) {
            val button = TextView(holder.tagContainer.context).apply {
                gravity = Gravity.CENTER_VERTICAL

                text = factory.getTitle()
                setTextColor(Color.WHITE)
                maxLines = 1
                textSize = 10F
                compoundDrawablePadding = ResourceUtils.dp2px(4)

                // 根据类型获取对应的图标资源ID
                val imageId =
                    IconLookup.iconIds[factory.getTargetOrg().uppercase()]
                // A missing key gives null, so the tag shows text with no left drawable.
                setCompoundDrawablesWithIntrinsicBounds(
                    imageId?.let {
                        ResourceUtils.getDrawable(imageId)
                    }, null, null, null
                )
            }

            // 创建 LayoutParams
            val params =
                FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // A basis of 48% fits two tags per line; in a 300px-wide container each tag
                    // starts at 144px.
                    flexBasisPercent = 0.48F
                    topMargin = ResourceUtils.dp2px(3)
                }
            // 将标签添加到容器中
            holder.tagContainer.addView(button, params)
        }

        // 处理点击事件
        holder.itemView.setOnClickListener {
            // The position is read at click time, so it matches the row's current place in the
            // adapter.
            holder.bindingAdapterPosition.also {
                // 如果点击已经选中的项，则忽略点击
                if (selectedItemPosition == it) return@setOnClickListener
                val previousPosition = selectedItemPosition
                selectedItemPosition = it

                // -1 means nothing was checked before, so there is no old row to refresh.
                if (previousPosition != -1) {
                    // Rebinding the old row unchecks it through the checkbox assignment at the end
                    // of the bind.
                    notifyItemChanged(previousPosition)
                }
                // 更新当前选中的项的样式
                notifyItemChanged(selectedItemPosition)

                // 调用点击事件回调
                onItemClick(it, item)
            }
        }

        // Set on every bind, so recycled rows never keep a stale check state.
        holder.checkBox.isChecked = (position == selectedItemPosition)
    }

    /**
     * The row count follows `dataList` directly.
     */
    override fun getItemCount() = dataList.size
}
