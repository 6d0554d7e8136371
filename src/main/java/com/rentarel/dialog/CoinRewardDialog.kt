/*
 * Shows a coin reward popup that fills two text views from its constructor values and posts its
 * own close three seconds after onCreate. show registers it with DialogTracker and dismiss
 * unregisters it. dismiss then starts a coroutine that fetches the remote config again, and a
 * failed fetch only shows a toast.
 */
package com.rentarel.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.rentarel.crimson.R
import com.rentarel.dialogs.DialogTracker
import com.rentarel.dialogs.RemoteConfigHolder
import com.rentarel.dialogs.RewardFormatter
import com.rentarel.strings.StringDecoder
import com.rentarel.thread.MainDispatcher
import com.rentarel.util.SystemBars
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class CoinRewardDialog(
    context: Context,
    private val amount: Int,
    private val rewardCash: String,
    private val symbol: String
) : Dialog(context, R.style.a) {

    private val label = StringDecoder.decode("", "")
    var dismissCallback: ((CoinRewardDialog) -> Unit)? = null


    override fun dismiss() {
        DialogTracker.removeDialog(this)
        // launch returns at once, so super.dismiss below closes the window without waiting for the
        // fetch.
        MainScope().launch {
            try {
                RemoteConfigHolder.fetchRemoteConfig()
            } catch (e: Exception) {
                ToastUtils.showShort(R.string.F)
            }
        }
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SystemBars.setup(this, dimAmount = 0f)
        val view = layoutInflater.inflate(R.layout.b, null)
        val amountTv = view.findViewById<TextView>(R.id.k0)
        val cashTv = view.findViewById<TextView>(R.id.j0)
        amountTv.text = RewardFormatter.formatGroupedCoins(amount)
        cashTv.text = RewardFormatter.formatPair(symbol, rewardCash)
        setContentView(view)
        window?.decorView?.requestLayout()

        // Close automatically after three seconds and notify the listener
        MainDispatcher.postDelayed(this, 3000L) {
            dismiss()
            // dismiss runs first, so the dialog is already out of DialogTracker when the listener
            // is called.
            dismissCallback?.invoke(this)
        }
    }

    override fun onStart() {
        super.onStart()

        // The width is three quarters of the screen, e.g. 1080 px gives 810 px. It is set in
        // onStart, so it applies each time the dialog starts.
        val width = (context.resources.displayMetrics.widthPixels * 0.75).toInt()
        val height = WindowManager.LayoutParams.WRAP_CONTENT

        window?.setLayout(width, height)
    }

    override fun show() {
        DialogTracker.addDialog(this)
        super.show()
    }
}
