/*
 * Binds a fixed list of ConditionItem rows into a RecyclerView, one inflated row per item. Each
 * row shows the item's icon with equal padding on all four sides, its text, and a badge whose
 * drawable follows the enable flag.
 */
package com.rentarel.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rentarel.crimson.R

class ConditionAdapter(
    private val items: List<ConditionItem>
) : RecyclerView.Adapter<ConditionAdapter.ConditionHolder>() {

    override fun onBindViewHolder(holder: ConditionHolder, position: Int) {
        val icon = holder.icon
        icon.setImageResource(items[position].imgId)
        val pad = items[position].imgPadding
        icon.setPadding(pad, pad, pad, pad)
        holder.label.text = items[position].conditionText
        // The badge uses R.drawable.v when enable is true and R.drawable.w otherwise.
        holder.badge.setImageResource(if (items[position].enable) R.drawable.v else R.drawable.w)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConditionHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.s, parent, false)
        return ConditionHolder(view)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Each view is looked up on first access and then kept by the lazy delegate, so findViewById
     * runs at most once per view per holder.
     */
    inner class ConditionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView by lazy { itemView.findViewById(R.id.m) }
        val label: TextView by lazy { itemView.findViewById(R.id.n) }
        val badge: ImageView by lazy { itemView.findViewById(R.id.l) }
    }
}
