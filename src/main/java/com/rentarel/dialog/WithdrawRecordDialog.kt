/*
 * Lists the user's withdrawal records with a loading indicator and no positive button.
 * setupContent starts the fetch and also launches a collector on loadingFlow that shows or hides
 * the progress bar. The fetch raises the flag around the API call, then fills the RecyclerView on
 * success or shows a toast on failure. Tapping a row's icon opens a popup with that transaction's
 * remark, placed near the icon.
 */
package com.rentarel.dialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.rentarel.catalog.Transaction
import com.rentarel.crimson.R
import com.rentarel.network.ApiClient
import com.rentarel.common.ResourceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WithdrawRecordDialog(context: FragmentActivity) : BaseDialog(context) {
    /**
     * Holds only the loading collector, so it can be cancelled when the dialog leaves the window.
     * The fetch coroutine is not tracked.
     */
    private var loadingJob: Job? = null

    override fun getLayoutRes(): Int = R.layout.j

    override fun getTitleRes(): Int = R.string.f0

    override fun setupContent(view: View) {
        // Hide positive button
        hidePositiveButton()

        fetchWithdrawRecords()

        // Observe loading state
        loadingJob = activity.lifecycleScope.launch {
            loadingFlow.collect { isLoading ->
                val loadingIndicator = view.findViewById<ProgressBar>(R.id.T)
                loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the collector, which would otherwise keep running in the activity's lifecycleScope
        // after the dialog is gone.
        loadingJob?.cancel()
    }

    private fun fetchWithdrawRecords() {
        activity.lifecycleScope.launch {
            try {
                try {
                    loadingFlow.value = true
                    val records = ApiClient.queryWithDrawRecordList()
                    // Switches to the main dispatcher before setupRecordList touches the
                    // RecyclerView.
                    withContext(Dispatchers.Main) {
                        setupRecordList(records)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showShort(R.string.F)
                }
            } finally {
                loadingFlow.value = false
            }
        }
    }


    private fun setupRecordList(records: List<Transaction>) {

        val recyclerView = rootView.findViewById<RecyclerView>(R.id.L)

        // Set up RecyclerView with adapter
        val adapter = RecordAdapter(records) { view, position, item ->

            // Inflate popup layout
            val popupView = LayoutInflater.from(activity).inflate(R.layout.x, null)
            // Create PopupWindow
            val popupWindow = PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Hide navigation bar
            popupView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

            popupWindow.isOutsideTouchable = true
            popupWindow.isFocusable = true

            val goodsInfoTextView = popupView.findViewById<TextView>(R.id.S)

            goodsInfoTextView.text = item.remark

            // Position the popup window above the item
            val location = IntArray(2)
            // Gets the tapped icon's window coordinates. The popup's x is shifted left by 113 dp
            // (140 minus 27), and its y sits the icon's height plus 4 dp above the icon's top.
            view.getLocationInWindow(location)

            popupWindow.showAtLocation(
                view, Gravity.NO_GRAVITY,
                location[0] - ResourceUtils.dp2px(140) + ResourceUtils.dp2px(27),
                location[1] - view.height - ResourceUtils.dp2px(4)
            )
        }

        recyclerView.adapter = adapter
    }
}
