package com.rentarel.dialogs

import android.content.Context
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ToastUtils
import com.rentarel.ads.AdImpressionListener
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

    private val storageKey = StringDecoder.decode("", "")
    private val primaryKey = StringDecoder.decode("", "")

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

    private var developerModeEnabled: Boolean = false

    fun refreshDeveloperMode(context: Context) {
        developerModeEnabled = Settings.System.getInt(
            context.contentResolver,
            StringDecoder.decode("", ""),
            0
        ) > 0
    }

    fun clearSession() {
        RewardedAdManager.clearPlacement(storageKey)
    }

    fun getSecondarySession(): AdSession? {
        return RewardedAdManager.getLoadedAd(storageKey)?.getNetworkInfo()
    }

    private fun getActivity(): FragmentActivity = EventLogger.getActivity()

    // Shows the secondary ad if one is loaded, otherwise logs that it was missing
    fun startIfNeeded() {
        if (isSecondaryActive()) {
            requestSecondary(
                StringDecoder.decode("", ""),
                object : AdImpressionListener {
                    override fun onUserRewarded(session: AdSession) {}
                    override fun onShow(session: AdSession) {}
                    override fun onShowFailed(session: AdSession) {}
                    override fun onClick(session: AdSession) {}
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
        AdSdkManager.initialize(context, hashSetOf(storageKey, primaryKey))
    }

    fun isPrimaryActive(): Boolean {
        return InterstitialManager.getAd(primaryKey)?.isUsable() ?:false
    }

    fun isSecondaryActive(): Boolean {
        return RewardedAdManager.getLoadedAd(storageKey)?.isUsable() ?:false
    }

    fun fetchPrimary(listener: AdLoadListener?=null) {
        if (RemoteConfigHolder.refreshIfEnabled()) return

        InterstitialManager.requestAd(
            getActivity(), primaryKey, object : AdLoadListener {
                override fun onNoAd() {
                    listener?.onNoAd()
                }

                override fun onLoadResult(ad: InterstitialAd) {
                    listener?.onLoadResult(ad)
                }
            }
        )
    }

    fun requestPrimary(placement: String, listener: AdListener?) {
        if (RemoteConfigHolder.refreshIfEnabled()) return

        InterstitialManager.getAd(primaryKey)?.apply {
            setEventListener(object : AdListener {
                override fun onShow(session: AdSession) {
                    ToastUtils.showShort(R.string.E)
                    listener?.onShow(session)
                    attachDisconnectCallback(session)
                }

                override fun onClick(session: AdSession) {
                    listener?.onClick(session)
                    attachConnectCallback(session)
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

    fun showSecondaryAd(listener: AdShowListener?=null,force: Boolean=false) {
        if (RemoteConfigHolder.refreshIfEnabled()) return

        if (!force && developerModeEnabled) {
            ToastUtils.showLong(R.string.G)
            listener?.onNoAd()
            return
        }

        RewardedAdManager.requestAd(getActivity(), storageKey,
            object : AdShowListener {
                override fun onNoAd() {
                    listener?.onNoAd()
                }

                override fun onShowResult(display: AdDisplay) {
                    listener?.onShowResult(display)
                }
            })
    }

    fun requestSecondary(placement: String, listener: AdImpressionListener) {
        if (RemoteConfigHolder.refreshIfEnabled()) return

        RewardedAdManager.getLoadedAd(storageKey)?.apply {
            onAdResult(object : AdImpressionListener {
                override fun onUserRewarded(session: AdSession) {
                    listener.onUserRewarded(session)
                }

                override fun onShow(session: AdSession) {
                    ToastUtils.showShort(R.string.K)
                    listener.onShow(session)
                    attachDisconnectCallback(session)
                }

                override fun onShowFailed(session: AdSession) {
                    listener.onShowFailed(session)
                    showSecondaryAd(force=true)
                }

                override fun onClick(session: AdSession) {
                    listener.onClick(session)
                    attachConnectCallback(session)
                }

                override fun onClose(session: AdSession) {
                    listener.onClose(session)
                    showSecondaryAd(force=true)
                }
            })
            setUnitId(placement)
            show(getActivity())
        }
    }

    private fun attachConnectCallback(session: AdSession) {
        CherryServiceWrapper.adClickReport(session, object : ResultCallback {
            override fun onResult(result: String?) {
            }
        })
    }

    private fun attachDisconnectCallback(session: AdSession) {
        CherryServiceWrapper.adShowReport(session, object : ResultCallback {
            override fun onResult(result: String?) {
            }
        })
    }
}
