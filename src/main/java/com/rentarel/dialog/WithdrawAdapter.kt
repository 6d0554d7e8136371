/*
 * Lists the chosen factory's goods as withdraw options, marks the first enabled one with a pulsing
 * icon, and shows a countdown on timed goods. Construction filters the goods and schedules the
 * first highlight. The caller drives the timers by calling updateCountdowns, which stores
 * formatted times in timerTexts and pushes them as String payloads. Expired goods are removed,
 * which clears the selection and highlights the next enabled item. Clicks open ProductDialog when
 * WithdrawRules allows the withdrawal, and CoinDeficitDialog otherwise.
 */
package com.rentarel.dialog

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.rentarel.catalog.Platform
import com.rentarel.catalog.Product
import com.rentarel.crimson.R
import com.rentarel.common.ResourceUtils
import com.rentarel.withdraw.WithdrawRules
import com.rentarel.thread.MainDispatcher
import com.rentarel.tracker.EventTracker
import com.rentarel.strings.StringDecoder
import java.text.NumberFormat

class WithdrawAdapter(
    private val withdrawInfo: Platform,
    private val factoryIndex: Int,
    private val context: FragmentActivity,
) : RecyclerView.Adapter<WithdrawAdapter.WithdrawViewHolder>() {
    private val tag = StringDecoder.decode("", "")

    // Goods of the chosen factory, leaving out one category
    private val items: MutableList<Product> by lazy {
        withdrawInfo.factoryList[factoryIndex].goods.filter { it.category != StringDecoder.decode("", "") }.toMutableList()
    }
    /**
     * Adapter position of the highlighted row; -1 means no row is highlighted.
     */
    private var selected = -1
    /**
     * Adapter position mapped to the last formatted remaining time for that row.
     */
    private val timerTexts = SparseArray<String>()

    init {
        selectFirstPending()
    }

    /**
     * Clears the selection, then highlights the first enabled item among those left.
     */
    private fun removeItem(i: Int) {
        selected = -1
        items.removeAt(i)
        notifyItemRemoved(i)
        // Rebinds every row from i to the end, so each click lambda captures its new position
        // after the shift.
        notifyItemRangeChanged(i, items.size)
        selectFirstPending()
    }

    private fun onItemClick(i: Int, view: View) {
        // The item is checked against the platform's coin balance.
        if (WithdrawRules.canWithdraw(items[i], withdrawInfo.coin)) {
            EventTracker.trackPairs(StringDecoder.decode("", ""), StringDecoder.decode("", "") to StringDecoder.decode("", ""), StringDecoder.decode("", "") to StringDecoder.decode("", ""))
            ProductDialog(context, withdrawInfo, factoryIndex, items[i]).show()
        } else {
            EventTracker.trackPairs(StringDecoder.decode("", ""), StringDecoder.decode("", "") to StringDecoder.decode("", ""), StringDecoder.decode("", "") to StringDecoder.decode("", ""))
            CoinDeficitDialog(context, items[i], withdrawInfo.coin).show()
        }
    }

    // Highlights the first enabled item, or -1 when there is none
    private fun selectFirstPending() {
        val firstPending = items.indexOfFirst { it.enable == 1 }
        // The highlight is deferred through MainDispatcher, so it also runs after construction. If
        // no item has enable == 1, the index is -1.
        MainDispatcher.post { highlightItem(firstPending) }
    }

    private fun highlightItem(index: Int) {
        selected = index
        // The true payload sends this change to the partial bind, which only starts the animation.
        notifyItemChanged(selected, true)
    }

    // Returns true when no countdown is still running
    fun updateCountdowns(elapsedSeconds: Int): Boolean {
        var allDone = true
        items.withIndex().forEach {
            // Only items with categoryNum 3 and a nonzero countdown are timed. All other items are
            // skipped and never affect the result.
            if (it.value.categoryNum != 3 || it.value.countdown == 0) return@forEach
            // The countdown is in seconds from the start. For example, countdown 90 and
            // elapsedSeconds 30 give diff 60, which is formatted, stored and pushed as a payload.
            val diff = it.value.countdown - elapsedSeconds
            when {
                diff > 0 -> {
                    val timeStr = ViewUtils.formatSeconds(diff)
                    timerTexts.put(it.index, timeStr)
                    notifyItemChanged(it.index, timeStr)
                    allDone = false
                }

                // Removal is posted, not done here, because removing from items while iterating
                // over it would break the loop. The index is looked up again when the removal
                // runs, since earlier removals may have shifted it. A negative diff changes
                // nothing and leaves allDone as it is.
                diff == 0 -> MainDispatcher.post { removeItem(items.indexOf(it.value)) }
            }
        }
        return allDone
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // RecyclerView uses this value only when stable IDs are enabled.
        return items[position].id.toLong()
    }

    override fun onBindViewHolder(holder: WithdrawViewHolder, position: Int) {
        val item = items[position]
        holder.container.apply {
            // Disabled items get different row and action backgrounds. The text colors are the
            // same in both branches.
            if (item.disable != 1) {
                holder.primaryText.setTextColor(ResourceUtils.getColor(R.color.a))
                holder.secondaryText.setTextColor(ResourceUtils.getColor(R.color.b))
                holder.actionText.setBackgroundResource(R.drawable.Q)
                setBackgroundResource(R.drawable.O)
            } else {
                holder.primaryText.setTextColor(ResourceUtils.getColor(R.color.a))
                holder.secondaryText.setTextColor(ResourceUtils.getColor(R.color.b))
                holder.actionText.setBackgroundResource(R.drawable.R)
                setBackgroundResource(R.drawable.P)
            }
            ClickUtils.applyPressedViewScale(holder.container)
        }
        if (item.activeDays > 0) {
            holder.statusText.apply {
                visibility = View.VISIBLE
                text = ResourceUtils.getQuantityString(R.plurals.a, item.activeDays, item.activeDays)
            }
        } else {
            holder.statusText.visibility = View.GONE
        }

        holder.primaryText.text = item.name
        holder.remarkText.visibility = View.GONE
        // Grouping separators format the coin cost, so 12500 becomes "12,500" in an English
        // locale.
        holder.secondaryText.text = NumberFormat.getInstance().apply { isGroupingUsed = true }.let {
            holder.secondaryText.context.resources.getString(R.string.a0, it.format(item.coin))
        }
        when {
            // An item that is both not enabled and disabled shows the Z string whatever its
            // category. Categories other than 1 and 2 show no action text.
            item.enable == 0 && item.disable == 1 -> ResourceUtils.getString(R.string.Z)
            else -> when (item.categoryNum) {
                1 -> ResourceUtils.getString(R.string.b0)

                // Both branches use drawDayMax as the count. For example, drawLifeMax 5 and
                // drawDayMax 1 pick plural c, while equal limits pick plural b.
                2 -> if (item.drawLifeMax > item.drawDayMax) {
                    ResourceUtils.getQuantityString(R.plurals.c, item.drawDayMax, item.drawDayMax)
                } else {
                    ResourceUtils.getQuantityString(R.plurals.b, item.drawDayMax, item.drawDayMax)
                }

                else -> null
            }
        }?.let {
            holder.actionText.apply {
                visibility = View.VISIBLE
                text = it
            }
        } ?: kotlin.run { holder.actionText.visibility = View.GONE }

        // The timer text is shown only if updateCountdowns stored one for this position and the
        // item is still counting down.
        if (timerTexts.size() != 0 && timerTexts.indexOfKey(position) >= 0 && item.categoryNum == 3 && item.countdown > 0) {
            holder.bindBonus(timerTexts[position])
        } else {
            holder.bonusText.visibility = View.GONE
        }
        // Holders are recycled, so rows that are not selected must hide the icon and stop any
        // animation left from an earlier bind.
        when (selected) {
            position -> holder.playAnimation()
            else -> {
                holder.icon.visibility = View.GONE
                holder.cancelAnimation()
            }
        }
        // The lambda captures the position at bind time, which is why removals rebind the rows
        // that follow.
        ClickUtils.applySingleDebouncing(holder.itemView) { view ->
            onItemClick(position, view)
        }
    }

    override fun onBindViewHolder(
        holder: WithdrawViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is used: a String updates the timer, and a Boolean starts the
            // highlight animation.
            when (val payload = payloads[0]) {
                is String -> {
                    holder.bindBonus(payload)
                }

                is Boolean -> {
                    holder.playAnimation()
                }
            }

        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): WithdrawViewHolder {
        return WithdrawViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.u, parent, false)
        )
    }

    /**
     * Stops the pulse once the row leaves the screen.
     */
    override fun onViewDetachedFromWindow(holder: WithdrawViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.cancelAnimation()
    }

    inner class WithdrawViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        val container: FrameLayout = itemView.findViewById(R.id.u)
        val primaryText: TextView = itemView.findViewById(R.id.b0)
        val secondaryText: TextView = itemView.findViewById(R.id.c0)
        val statusText: TextView = itemView.findViewById(R.id.b)
        val actionText: TextView = itemView.findViewById(R.id.c)
        val bonusText: TextView = itemView.findViewById(R.id.a)
        val icon: ImageView = itemView.findViewById(R.id.E)
        val remarkText: TextView = itemView.findViewById(R.id.f0)

        /**
         * The animator is created on first use, by either play or cancel.
         */
        private val animator by lazy {
            ViewUtils.createPulseAnimator(icon)
        }

        fun cancelAnimation() {
            animator.cancel()
        }

        fun playAnimation() {
            icon.visibility = View.VISIBLE
            // This check stops repeated binds from restarting a pulse that is already running.
            if (!animator.isRunning) animator.start()
        }

        fun bindBonus(time: String) {
            bonusText.visibility = View.VISIBLE
            bonusText.text = time
        }
    }
}
