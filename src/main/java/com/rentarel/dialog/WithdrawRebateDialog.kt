/*
 * Shows a rebate of returnCoin coins and pays it out through a server reward call, optionally
 * after a rewarded ad. A remote flag decides the path: onPositiveAction either claims at once with
 * no ad session, shows an ad that is already loaded, or first fetches one. An ad only leads to
 * claimReward when it closes rewarded. A successful claim refreshes config, opens a
 * CoinRewardDialog and dismisses this dialog. shownCount and the cached tracking source are shared
 * by every analytics event the dialog sends.
 */
package com.rentarel.dialog

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.rentarel.ads.RewardedAdListener
import com.rentarel.ads.AdSession
import com.rentarel.ads.AdShowListener
import com.rentarel.analytics.EventTracker
import com.rentarel.analytics.RewardCallback
import com.rentarel.crimson.R
import com.rentarel.dialogs.RemoteConfigHolder
import com.rentarel.dialogs.ResultChannel
import com.rentarel.dialogs.RewardFormatter
import com.rentarel.dialogs.StartupManager
import com.rentarel.model.ResponseData
import com.rentarel.rate.RatePrompt
import com.rentarel.dialogs.RewardResult
import com.rentarel.rewarded.AdDisplay
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.common.MmkvStore
import com.rentarel.common.RemoteConfig
import com.rentarel.strings.StringDecoder
import com.rentarel.tracking.TrackingInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class WithdrawRebateDialog(
    context: FragmentActivity,
    private val goodsId: Int,
    private val returnCoin: Int
) : BaseDialog(context) {
    // Remote switch: a value of 1 (also the fallback) shows an ad before the reward is claimed
    private val adRequired: Boolean by lazy {
        // Lazy, so the flag is read once per dialog and later config changes do not affect it.
        val key = StringDecoder.decode("", "")
        val flag = try {
            RemoteConfig.getConfigValue(key).toInt()
        } catch (e: Exception) {
            1
        }
        flag == 1
    }
    /**
     * Read on first use and reused by every event from this dialog.
     */
    private val trackingSource: String by lazy {
        TrackingInfo.source()
    }
    /**
     * Counts positive taps made while an ad is required; sent with both close and confirm events.
     */
    private var shownCount = 0

    private fun isAdRequired(): Boolean {
        return adRequired
    }

    private fun currentSource(): String {
        return trackingSource
    }

    override fun getLayoutRes(): Int = R.layout.i

    override fun getTitleRes(): Int = R.string.j0

    override fun setupContent(view: View) {
        val titleView = view.findViewById<TextView>(R.id.q0)
        val countView = view.findViewById<TextView>(R.id.u0)
        // The title uses the plain number and the count uses grouped formatting.
        titleView.text = String.format(StringDecoder.decode("", ""), returnCoin.toString())
        countView.text = String.format(StringDecoder.decode("", ""), RewardFormatter.formatGroupedAmount(returnCoin))
        // Closing through the confirm area tracks the close before dismissing.
        showConfirmAction(isAdRequired(), fun () {
            trackClose()
            dismiss()

        })
        EventTracker.trackSession(StringDecoder.decode("", ""), StringDecoder.decode("", ""), 0, isAdRequired(), currentSource())
    }

    private fun trackClose() {
        EventTracker.trackDetails(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), isAdRequired(), 0, false, shownCount, currentSource())
    }

    private fun refreshUserInfo() {
        MainScope().launch {
            try {
                RemoteConfigHolder.fetchRemoteConfig()
                // tryEmit does not suspend; it returns false, dropping Ready, if the flow cannot
                // take the value.
                ResultChannel.events.tryEmit(RewardResult.Ready)
            } catch (e: Exception) {
                ToastUtils.showShort(R.string.F)
            }
        }
    }

    private fun showRewardAd() {
        // Plays the sound when the stored flag is true or missing, since the default is true;
        // create may return null, which skips playback, and the player releases itself when done.
        if (MmkvStore.getBoolean(StringDecoder.decode("", ""), true)) {
            MediaPlayer.create(activity, R.raw.a)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        }
        StartupManager.showRewarded(StringDecoder.decode("", ""), object : RewardedAdListener {
            override fun onUserRewarded(session: AdSession) = Unit
            override fun onShow(session: AdSession) = Unit
            override fun onClick(session: AdSession) = Unit

            // The reward is claimed only here, and only if the session was marked rewarded.
            override fun onClose(session: AdSession) {
                if (session.isRewarded) {
                    claimReward(session)
                }
            }

            override fun onShowFailed(session: AdSession) = Unit
        })
    }

    private fun claimReward(session: AdSession?) {
        // Without a session (the no-ad path) this sends network "", amount 0.0 and a null session
        // id.
        val adNetwork = session?.adNetwork ?: ""
        val rewardAmount = session?.revenue ?: 0.0
        val sessionId = session?.sessionId
        val callback = object : RewardCallback {
            override fun onMessage(message: String?) {
                super.onMessage(message)
            }

            override fun onSuccess(result: ResponseData) {
                super.onSuccess(result)
                refreshUserInfo()
                CoinRewardDialog(
                    activity,
                    result.coin.toInt(),
                    result.title,
                    result.message
                ).apply {
                    // A report flag of 1 opens the rate prompt once the coin dialog is dismissed.
                    dismissCallback = {
                        if (result.reportFlag == 1) {
                            RatePrompt.show()
                        }
                    }
                    create()
                    show()
                }
                dismiss()
            }

            override fun onFail(message: String?) {
                // Shows a toast only for a null message or one the wrapper does not treat as
                // recoverable.
                if (message == null || !CherryServiceWrapper.isRecoverableCode(message)) {
                    ToastUtils.showShort(R.string.F)
                }
            }
        }
        CherryServiceWrapper.coinReward(StringDecoder.decode("", ""), "", rewardAmount, adNetwork, 0, goodsId, sessionId, callback)
    }

    override fun onPositiveAction() {
        val eventCategory = StringDecoder.decode("", "")
        var eventAction = ""
        var eventLabel = ""
        if (isAdRequired()) {
            eventAction = ""
            eventLabel = ""
        }
        val eventId = StringDecoder.decode(eventAction, eventLabel)
        val eventType = StringDecoder.decode("", "")
        val withAd = isAdRequired()
        // Records ad availability before any display or fetch.
        val hasRewardedAd = StartupManager.isRewardedActive()
        // Incremented before tracking, so the first tap with an ad reports 1.
        if (isAdRequired()) {
            shownCount++
        }
        EventTracker.trackDetails(eventCategory, eventId, eventType, withAd, 0, hasRewardedAd, shownCount, currentSource())
        if (!isAdRequired()) {
            claimReward(null)
            return
        }
        if (StartupManager.isRewardedActive()) {
            showRewardAd()
            return
        }
        // Shows loading while fetching; both callbacks clear it, and when there is no ad nothing
        // is shown, so the user can tap again.
        loadingFlow.value = true
        StartupManager.fetchRewarded(object : AdShowListener {
            override fun onNoAd() {
               loadingFlow.value = false
            }

            override fun onShowResult(display: AdDisplay) {
               loadingFlow.value = false
                showRewardAd()
            }
        })
    }

    override fun onCloseRequested() {
        trackClose()
        // The ad session is cleared before the base close handling runs.
        StartupManager.clearSession()
        super.onCloseRequested()
    }
}
