/*
 * Binds withdrawal transactions into rows that show a formatted time, an amount, a status badge
 * and an icon. Each row's status code picks the badge tint and whether the icon is visible. Taps
 * on the icon go back through the supplied callback with the tapped view, the holder's current
 * adapter position and the transaction, so the owner decides what to show.
 */
package com.rentarel.dialog

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.rentarel.catalog.Transaction
import com.rentarel.crimson.R
import com.rentarel.strings.StringDecoder
import com.rentarel.common.ResourceUtils
import com.rentarel.utils.TimeFormatter

class RecordAdapter(
    private val records: List<Transaction>,
    private val onItemClick: (View, Int, Transaction) -> Unit
) : RecyclerView.Adapter<RecordAdapter.ViewHolder>() {

    /**
     * Each view is looked up on first access and then cached, so findViewById runs at most once
     * per view per holder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView by lazy { itemView.findViewById(R.id.m0) }
        private val timeView: TextView by lazy { itemView.findViewById(R.id.r0) }
        private val badgeView: TextView by lazy { itemView.findViewById(R.id.g0) }
        private val iconView: ImageView by lazy { itemView.findViewById(R.id.I) }

        val title: TextView get() = titleView
        val time: TextView get() = timeView
        val badge: TextView get() = badgeView
        val icon: ImageView get() = iconView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.v, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The adapter only reads the records list, so binding and getItemCount both work from the
        // same list.
        val item = records[position]

        // Set time from timestamp
        holder.time.text = TimeFormatter.formatTime(item.timeStamp.times(1000))

        // Set main title text
        holder.title.setText(item.amount)

        // Set badge text (status label)
        holder.badge.setText(item.status)

        // Load badge background drawable
        val mutableDrawable = ResourceUtils.getDrawable(R.drawable.S)?.mutate()

        // Mutating the drawable gives this row its own state, so tinting one badge does not
        // recolor other badges that share the resource. Codes 4, 5 and 9 hide the icon but keep
        // its layout space, because INVISIBLE is used rather than GONE.
        when (item.statusInt) {
            4, 5, 9 -> {
                // Hide icon for codes 4, 5 and 9
                holder.icon.visibility = View.INVISIBLE
                mutableDrawable?.let {
                    DrawableCompat.setTint(it, Color.parseColor(StringDecoder.decode("", "")))
                    holder.badge.background = it
                }
            }
            8, 10 -> {
                // Show icon and tint badge for codes 8 and 10
                holder.icon.visibility = View.VISIBLE
                mutableDrawable?.let {
                    DrawableCompat.setTint(it, Color.parseColor(StringDecoder.decode("", "")))
                    holder.badge.background = it  // Set background on badge, not icon
                }
            }
            else -> {
                // Default: show icon, badge untinted
                holder.icon.visibility = View.VISIBLE
                // This branch still replaces the background, so a recycled holder does not keep
                // the tint from an earlier status.
                holder.badge.background = mutableDrawable
            }
        }

        // Set click listener on icon
        holder.icon.setOnClickListener { view ->
            onItemClick(view, holder.bindingAdapterPosition, item)
        }
    }

    /**
     * The count follows the records list, which this adapter only reads.
     */
    override fun getItemCount(): Int = records.size
}
