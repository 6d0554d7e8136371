/*
 * Collects account details for redeeming an offer and submits them as a withdrawal request.
 * setupContent builds the input list through SuggestionAdapter, which shares fieldMap and toggles
 * the positive button. onPositiveAction validates each view against its FieldRule, packs the
 * values into JSON and calls CherryServiceWrapper.withDraw. On success it shows either
 * RevokeCoinDialog or GoodsReturnDialog, the latter possibly after an interstitial that
 * setupContent prefetched, then dismisses itself.
 */
package com.rentarel.dialog

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.rentarel.catalog.Offer
import com.rentarel.catalog.ParsedPayload
import com.rentarel.catalog.Product
import com.rentarel.ads.AdListener
import com.rentarel.ads.AdSession
import com.rentarel.common.RemoteConfig
import com.rentarel.crimson.R
import com.rentarel.common.ResourceUtils
import com.rentarel.dialogs.RemoteConfigHolder
import com.rentarel.dialogs.ResultChannel
import com.rentarel.dialogs.RewardResult
import com.rentarel.dialogs.StartupManager
import com.rentarel.common.ResourceStrings
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.service.ResultCallback
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.regex.Pattern

class AccountConfirmDialog(context: FragmentActivity, private val factory: Offer, private val good: Product) : BaseDialog(context) {

    /**
     * Maps each input view to its rule; it is handed to the adapter as inputViews and read back on
     * submit.
     */
    val fieldMap: HashMap<View, FieldRule> by lazy { HashMap() }

    // Remote switch; a missing or unparsable value counts as enabled.
    private val enableFeature: Boolean by lazy {
        var flag = 1
        val raw = RemoteConfig.getConfigValue(com.rentarel.strings.StringDecoder.decode("", ""))
        try {
            flag = raw.toInt()
        } catch (e: Exception) {
        }
        // Only exactly 1 enables the feature; any other parsed number, such as 0 or 2, disables
        // it.
        flag == 1
    }

    private var errorView: TextView? = null

    override fun getLayoutRes() = R.layout.c

    override fun getTitleRes() = R.string.Q

    override fun setupContent(view: View) {
        val mRvAccountContent = view.findViewById<RecyclerView>(R.id.K)
        errorView = view.findViewById<TextView>(R.id.s)
        setPositiveText(ResourceStrings.getString(R.string.N))
        mRvAccountContent.addItemDecoration(SpacingItemDecoration(Spacing(0, ResourceUtils.dpToPx(10))))
        // Starts disabled; within this class only the adapter's buttonStateListener turns it back
        // on.
        setPositiveEnabled(isEnabled = false)
        mRvAccountContent.adapter = SuggestionAdapter(
            items = factory.extraLines,
            inputViews = fieldMap,
            buttonStateListener = { setPositiveEnabled(it) })
        // Prefetches an interstitial so onPositiveAction can show it after a successful
        // withdrawal; skipped when the remote switch is off.
        if (enableFeature) {
            StartupManager.fetchInterstitial()
        }

    }

    override fun onPositiveAction() {
        val map = JsonObject()
        // Validation stops at the first failing field and returns before any request is sent,
        // leaving the loading flag untouched.
        fieldMap.entries.forEach {
            val param = it.value.param
            // EditText values are the trimmed typed text; any other key must be a TextView whose
            // tag holds the chosen value as a String.
            val value = if (it.key is EditText) (it.key as TextView).text.trim().toString() else (it.key as TextView).tag as String
            val pattern = it.value.regular
            // A null or empty list accepts anything; otherwise one full match suffices, e.g.
            // ["\d{6}"] accepts "123456" but rejects "12345" and "1234567".
            val checkInput = pattern.isNullOrEmpty() || pattern.any { p ->
                try {
                    return@any Pattern.compile(p).matcher(value).matches()
                } catch (e: Exception) {
                    return@any false
                }
            }
            if (!checkInput) {
                errorView?.text = ResourceStrings.getString(R.string.O) + (it.key as TextView).hint
                return
            }
            errorView?.text = ""
            map.addProperty(param, value)
        }
        // Raised before the request; the callback lowers it first on every response, including
        // null.
        loadingFlow.value = true
        CherryServiceWrapper.withDraw(good.id, "", "", factory.name, map.toString(), com.rentarel.strings.StringDecoder.decode("", ""),
        object : ResultCallback {

            override fun onResult(arg: String?) {
                loadingFlow.value = false
                arg?.let { data ->
                    if (!CherryServiceWrapper.hasError(data)) {
                        val payload = ParsedPayload.parse(data)

                        when{
                            // A positive coin amount in revokeInfo takes priority over the normal
                            // success dialog.
                            payload.revokeInfo != null && payload.revokeInfo.coin > 0 ->{
                                RevokeCoinDialog(activity, payload.revokeInfo.coin).show()
                                dismiss()
                            }else -> {
                                // The ad is shown only if one is loaded and the switch is on;
                                // otherwise the result dialog appears at once.
                                if (StartupManager.isInterstitialActive() && enableFeature) {
                                    StartupManager.showInterstitial(com.rentarel.strings.StringDecoder.decode("", ""), object : AdListener {
                                        override fun onShow(session: AdSession) {}
                                        override fun onClick(session: AdSession) {}

                                        override fun onClose(session: AdSession) {
                                            // Waits until the activity is resumed and skips
                                            // everything if this dialog was already dismissed.
                                            activity.lifecycleScope.launchWhenResumed {
                                                if (!isShowing) return@launchWhenResumed
                                                showInfoDialog(payload.account, payload.withdrawCoin, payload.alias)
                                                dismiss()
                                            }
                                        }

                                        // A failed ad show falls back to the same path as a closed
                                        // ad.
                                        override fun onShowFailed(session: AdSession) {
                                            activity.lifecycleScope.launchWhenResumed {
                                                if (!isShowing) return@launchWhenResumed
                                                showInfoDialog(payload.account, payload.withdrawCoin, payload.alias)
                                                dismiss()
                                            }
                                        }
                                    })
                                } else {
                                    showInfoDialog(payload.account, payload.withdrawCoin, payload.alias)
                                    dismiss()
                                }
                            }
                        }
                        // Runs on every successful response, before any ad-delayed dialog appears.
                        refreshUserInfo()

                        return
                    }
                    // Recoverable error codes stay silent; others show toast P for one specific
                    // code and F otherwise.
                    if (!CherryServiceWrapper.isRecoverableCode(data)) {
                        val code = CherryServiceWrapper.extractCode(data) ?: ""
                        if (code == com.rentarel.strings.StringDecoder.decode("", "")) ToastUtils.showShort(R.string.P) else ToastUtils.showShort(R.string.F)
                    }
                } ?: ToastUtils.showShort(R.string.F)
            }
        })
    }

    private fun refreshUserInfo() {
        // Runs on a new main-thread scope not tied to this dialog, so it continues after dismiss;
        // success emits RewardResult.Ready, and any exception shows the failure toast.
        MainScope().launch {
            try {
                RemoteConfigHolder.fetchRemoteConfig()
                ResultChannel.events.tryEmit(RewardResult.Ready)
            } catch (e: Exception) {
                ToastUtils.showShort(R.string.F)
            }
        }
    }

    private fun showInfoDialog(account: String, withdrawCoin: Int, alias: Int) {
        GoodsReturnDialog(activity, good.id, account, withdrawCoin, alias).show()
    }
}
