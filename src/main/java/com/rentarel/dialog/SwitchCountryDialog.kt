/*
 * Lets the user pick a country from a loaded list and, on confirm, switches the country through
 * the API, then reloads start-up and remote config. setupContent loads the countries, keeps those
 * that have factories, preselects the launch country and scrolls to it. The adapter callback
 * stores the tapped name in countryCode, which onPositiveAction reads; with no tap, confirming
 * only dismisses. A collector of loadingFlow shows the progress bar during the switch, and it is
 * cancelled when the dialog leaves the window.
 */
package com.rentarel.dialog

import android.view.View
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.grzegorzojdana.spacingitemdecoration.Spacing
import com.grzegorzojdana.spacingitemdecoration.SpacingItemDecoration
import com.rentarel.crimson.R
import com.rentarel.dialogs.AppStartConfigRepo
import com.rentarel.dialogs.RemoteConfigHolder
import com.rentarel.dialogs.ResultChannel
import com.rentarel.dialogs.RewardResult
import com.rentarel.common.ResourceUtils
import com.rentarel.network.ApiClient
import com.rentarel.tracker.EventTracker
import com.rentarel.strings.StringDecoder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SwitchCountryDialog(context: FragmentActivity, launchCountry: String) : BaseDialog(context) {
    private lateinit var progressBar: ProgressBar
    private var countryCode: String? = null
    private var loadingJob: Job? = null

    /**
     * Holds launchCountry unchanged; resolveCountry just returns it.
     */
    private val countryLazy: String by lazy { launchCountry }
    private fun resolveCountry(): String =
        countryLazy

    override fun onPositiveAction() {
        // The field is copied into a local so the null check still holds inside the coroutine.
        val code = countryCode
        if (code != null) {
            activity.lifecycleScope.launch {
                try {
                    // The collector started in setupContent turns this into progress bar
                    // visibility.
                    loadingFlow.value= true
                    // These calls suspend one after another, so both config loads start only after
                    // the country change has returned.
                    ApiClient.changeCountry(code)
                    AppStartConfigRepo.initialize()
                    RemoteConfigHolder.fetchRemoteConfig()
                    ResultChannel.events.tryEmit(RewardResult.Empty)
                    EventTracker.trackPairs(StringDecoder.decode("", ""),StringDecoder.decode("", "") to resolveCountry(), StringDecoder.decode("", "") to countryCode)
                    // The bar stays visible for 300 ms more before the dialog closes.
                    delay(300)
                    loadingFlow.value=false
                    dismiss()
                } catch (e: Exception) {
                    loadingFlow.value=false
                    e.printStackTrace()
                    ToastUtils.showShort(R.string.F)
                }
            }

        } else {
            dismiss()
        }

    }

    override fun getLayoutRes(): Int = R.layout.m

    override fun getTitleRes(): Int = R.string.M

    override fun setupContent(view: View) {
        val rvContentList = view.findViewById<RecyclerView>(R.id.W)
        rvContentList.layoutManager = LinearLayoutManager(rvContentList.context)
        rvContentList.addItemDecoration(SpacingItemDecoration(Spacing(0, ResourceUtils.dp(10))))

        setPositiveText(ResourceUtils.getString(R.string.L))

        progressBar = view.findViewById(R.id.T)
        activity.lifecycleScope.launch {
            //通知更新
            loadingJob = launch {
                loadingFlow.collect {
                    progressBar.isVisible = it
                }
            }
            try {
                val countries = AppStartConfigRepo.loadCountries()

                // index below refers to this filtered list, not to the full country list.
                val dataList = countries.filter { it.factories.isNotEmpty() }


                val code = resolveCountry()
                // The result is -1 if the launch country was dropped by the filter or is not in
                // the list.
                val index = dataList.indexOfFirst { it.name == code }
                val linearLayoutManager = rvContentList.layoutManager as? LinearLayoutManager
                //当前刷新的位置
                if (linearLayoutManager != null) {
                    // Posting waits for layout, so the visible positions are known. For example,
                    // index 12 with item 7 last visible scrolls to 12, while index 3 stays put.
                    rvContentList.post {
                        val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                        if (index >= lastVisibleItem) {
                            linearLayoutManager.scrollToPosition(index)
                        }
                    }
                }


                // The preselected index is only a highlight. countryCode stays null until a tap,
                // so confirming without one just dismisses.
                rvContentList.adapter = OptionListAdapter(index, dataList,
                    { _, country ->
                        countryCode = country.name
                    }
                )
            } catch (e: Exception) {
                // On a load failure no adapter is set, and the logged event carries the launch
                // country.
                e.printStackTrace()
                ToastUtils.showShort(R.string.F)
                EventTracker.trackPairs(StringDecoder.decode("", ""),StringDecoder.decode("", "") to StringDecoder.decode("", ""), StringDecoder.decode("", "") to resolveCountry())
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops the progress bar collector.
        loadingJob?.cancel()
    }
}
