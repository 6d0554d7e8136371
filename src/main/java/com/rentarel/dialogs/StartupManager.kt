/*
 * Wraps the ad SDK for one rewarded and one interstitial placement: init registers an ad source
 * whose readiness follows the enabled flag and starts the SDK with both placements, and the fetch
 * and show methods then request or display ads through the interstitial and rewarded managers.
 * Each fetch and show returns early when RemoteConfigHolder.refreshIfEnabled() is true. Shows and
 * clicks are passed to the caller's listener and reported through CherryServiceWrapper. A closed
 * or failed rewarded ad triggers a forced refetch so that another ad is queued, and the Activity
 * for requests and shows always comes from EventLogger.
 */
package com.rentarel.dialogs

import android.content.Context
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.rentarel.ads.RewardedAdListener
import com.rentarel.ads.AdListener
import com.rentarel.ads.AdLoadListener
import com.rentarel.ads.AdSdkManager
import com.rentarel.ads.AdSession
import com.rentarel.ads.AdShowListener
import com.rentarel.ads.BaseAdSource
import com.rentarel.ads.NetworkSession
import com.rentarel.adunit.AdUnitIds
import com.rentarel.config.ConfigDefaults
import com.rentarel.crimson.R
import com.rentarel.interstitial.InterstitialAd
import com.rentarel.interstitial.InterstitialManager
import com.rentarel.rewarded.AdDisplay
import com.rentarel.rewarded.RewardedAdManager
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.service.ResultCallback
import com.rentarel.strings.StringDecoder
import kotlin.jvm.Volatile

object StartupManager {

    private val rewardedPlacement = StringDecoder.decode("", "")
    private val interstitialPlacement = StringDecoder.decode("", "")

    /**
     * Volatile so a write from setEnabled is seen by the ad source's isReady when it reads the
     * flag on another thread.
     */
    @Volatile
    private var enabled = true

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun setConfigs(list: List<NetworkSession>) {
        AdSdkManager.items = list
    }

    fun setAdTag(tag: String) {
        AdSdkManager.setAdTag(tag)
    }

    /**
     * Set only by refreshDeveloperMode and false until that runs; when true, fetchRewarded calls
     * made without force are refused.
     */
    private var developerModeEnabled: Boolean = false

    fun refreshDeveloperMode(context: Context) {
        // Any setting value above zero counts as on; a missing setting reads as the default 0 and
        // therefore as off.
        developerModeEnabled = Settings.System.getInt(
            context.contentResolver,
            StringDecoder.decode("", ""),
            0
        ) > 0
    }

    fun clearSession() {
        RewardedAdManager.clearPlacement(rewardedPlacement)
    }

    /**
     * Null when no rewarded ad is loaded for the placement.
     */
    fun getRewardedSession(): AdSession? {
        return RewardedAdManager.getLoadedAd(rewardedPlacement)?.getNetworkInfo()
    }

    private fun getActivity(): FragmentActivity = EventLogger.getActivity()

    // Shows the rewarded ad if one is loaded, otherwise logs that it was missing
    fun startIfNeeded() {
        if (isRewardedActive()) {
            showRewarded(
                StringDecoder.decode("", ""),
                object : RewardedAdListener {
                    override fun onUserRewarded(session: AdSession) {}
                    override fun onShow(session: AdSession) {}
                    override fun onShowFailed(session: AdSession) {}
                    override fun onClick(session: AdSession) {}
                    // Only the close event is acted on, and the logged message depends on whether
                    // the session earned its reward.
                    override fun onClose(session: AdSession) {
                        val message = if (session.isRewarded) {
                            StringDecoder.decode("", "")
                        } else {
                            StringDecoder.decode("", "")
                        }
                        val eventKey = StringDecoder.decode("", "")
                        EventLogger.log(eventKey, message)
                    }
                }
            )
        }else{
            EventLogger.log(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
    }

    fun init(context: Context) {
        // Because isReady reads the enabled flag on each call, setEnabled(false) turns the source
        // off without running init again.
        AdSdkManager.setAdSource(object : BaseAdSource() {
            override fun isReady(): Boolean {
                return isEnabled()
            }
        })

        AdSdkManager.loadAdUnit(StringDecoder.decode("", ""))
        AdSdkManager.addStateListener(
            AdUnitIds(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        )
        AdSdkManager.addAdListener(
            AdUnitIds(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        )
        AdSdkManager.removeAdListener(
            AdUnitIds(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        )
        AdSdkManager.setExtraParameters(ConfigDefaults.primaryValues)
        // Registers both fixed placements with the SDK; the fetch and show methods all use these
        // same two ids.
        AdSdkManager.initialize(context, hashSetOf(rewardedPlacement, interstitialPlacement))
    }

    fun isInterstitialActive(): Boolean {
        // False both when nothing is cached and when the cached ad reports it is no longer usable.
        return InterstitialManager.getAd(interstitialPlacement)?.isUsable() ?:false
    }

    fun isRewardedActive(): Boolean {
        return RewardedAdManager.getLoadedAd(rewardedPlacement)?.isUsable() ?:false
    }

    fun fetchInterstitial(listener: AdLoadListener?=null) {
        // A true result means a config refresh was started, so no request is made and the listener
        // receives no callback at all.
        if (RemoteConfigHolder.refreshIfEnabled()) return

        InterstitialManager.requestAd(
            getActivity(), interstitialPlacement, object : AdLoadListener {
                override fun onNoAd() {
                    listener?.onNoAd()
                }

                override fun onLoadResult(ad: InterstitialAd) {
                    listener?.onLoadResult(ad)
                }
            }
        )
    }

    fun showInterstitial(placement: String, listener: AdListener?) {
        if (RemoteConfigHolder.refreshIfEnabled()) return

        // The ad is looked up by the fixed interstitial placement, and the placement argument only
        // sets its unit id before showing. If no ad is cached, nothing is shown and no callback
        // fires.
        InterstitialManager.getAd(interstitialPlacement)?.apply {
            setEventListener(object : AdListener {
                override fun onShow(session: AdSession) {
                    ToastUtils.showShort(R.string.E)
                    listener?.onShow(session)
                    reportAdShow(session)
                }

                override fun onClick(session: AdSession) {
                    listener?.onClick(session)
                    reportAdClick(session)
                }

                override fun onClose(session: AdSession) {
                    listener?.onClose(session)
                }

                override fun onShowFailed(session: AdSession) {
                    listener?.onShowFailed(session)
                }
            })
            setUnitId(placement)
            show(getActivity())
        }
    }

    fun fetchRewarded(listener: AdShowListener?=null,force: Boolean=false) {
        if (RemoteConfigHolder.refreshIfEnabled()) return

        // force skips the developer-mode check. The refetches after a rewarded close or failure
        // pass it so that loading continues. Otherwise the user sees a toast and the listener gets
        // onNoAd.
        if (!force && developerModeEnabled) {
            ToastUtils.showLong(R.string.G)
            listener?.onNoAd()
            return
        }

        RewardedAdManager.requestAd(getActivity(), rewardedPlacement,
            object : AdShowListener {
                override fun onNoAd() {
                    listener?.onNoAd()
                }

                override fun onShowResult(display: AdDisplay) {
                    listener?.onShowResult(display)
                }
            })
    }

    fun showRewarded(placement: String, listener: RewardedAdListener) {
        if (RemoteConfigHolder.refreshIfEnabled()) return

        // As with interstitials, lookup uses the fixed rewarded placement and the argument only
        // becomes the unit id. No loaded ad means no show and no callbacks.
        RewardedAdManager.getLoadedAd(rewardedPlacement)?.apply {
            onAdResult(object : RewardedAdListener {
                override fun onUserRewarded(session: AdSession) {
                    listener.onUserRewarded(session)
                }

                override fun onShow(session: AdSession) {
                    ToastUtils.showShort(R.string.K)
                    listener.onShow(session)
                    reportAdShow(session)
                }

                override fun onShowFailed(session: AdSession) {
                    listener.onShowFailed(session)
                    // Refetches with force so a replacement loads even when developer mode would
                    // block an ordinary fetch. No listener is passed, so the outcome of that load
                    // is not reported.
                    fetchRewarded(force=true)
                }

                override fun onClick(session: AdSession) {
                    listener.onClick(session)
                    reportAdClick(session)
                }

                override fun onClose(session: AdSession) {
                    listener.onClose(session)
                    // A forced refetch after every close keeps a rewarded ad ready for the next
                    // show, whether or not the user was rewarded.
                    fetchRewarded(force=true)
                }
            })
            setUnitId(placement)
            show(getActivity())
        }
    }

    /**
     * The report's result is ignored because the callback does nothing; the click counts only
     * through the report itself.
     */
    private fun reportAdClick(session: AdSession) {
        CherryServiceWrapper.adClickReport(session, object : ResultCallback {
            override fun onResult(result: String?) {
            }
        })
    }

    private fun reportAdShow(session: AdSession) {
        CherryServiceWrapper.adShowReport(session, object : ResultCallback {
            override fun onResult(result: String?) {
            }
        })
    }
}
