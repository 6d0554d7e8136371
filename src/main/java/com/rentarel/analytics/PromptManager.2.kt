package com.rentarel.analytics

import com.rentarel.ads.AdSession
import com.rentarel.ads.AdShowListener
import com.rentarel.common.RemoteConfig
import com.rentarel.crimson.R
import com.rentarel.dialog.ChoiceDialog
import com.rentarel.dialog.ChoicePopupA
import com.rentarel.dialog.ChoicePopupB
import com.rentarel.dialog.CoinRewardDialog
import com.rentarel.dialog.OptionPicker
import com.rentarel.dialogs.EventLogger
import com.rentarel.dialogs.RewardFormatter
import com.rentarel.dialogs.StartupManager
import com.rentarel.model.PromptArgs
import com.rentarel.common.ResourceStrings
import com.rentarel.rewarded.AdDisplay
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.strings.StringDecoder

class PromptManager private constructor() {

    private var currentDialog: ChoiceDialog? = null
    private var dismissCount: Int = 0

    var label: String = ""

    var state: PromptState = PromptState.StateA
        private set

    companion object {
        private val instance: Lazy<PromptManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PromptManager() }
        private val tag: String = StringDecoder.decode("", "")

        fun getInstance(): PromptManager = instance.value
    }

    fun showInitialDefault() {
        showInitial()
    }

    fun showStateADefault() {
        showStateA()
    }

    fun showStateBDefault() {
        showStateB()
    }

    fun showInitial(cancelable: Boolean = false, pack: PromptArgs? = null, onCloseCallback: (ChoiceDialog) -> Unit = { item -> onItemDismissed(item) }, onSelectionCallback: (ChoiceDialog) -> Unit = { item ->
        resetCounter()
        showMessage(false, StringDecoder.decode("", ""), ShareDialogAction(this, item), ShareShowAction(item), SharePauseAction(item))
    }) {
        val existingDialog = currentDialog
        if (existingDialog != null && existingDialog.isShown()) {
            EventLogger.instance.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        val logger = EventLogger.instance
        logger.logEmpty()
        state = PromptState.StateC
        val optionPicker = OptionPicker(logger.getActivity(), cancelable)
        optionPicker.setSelectionListener(OnDialogCallback2(onSelectionCallback))

        optionPicker.setConfirmListener { dialog ->
            startRequest(StringDecoder.decode("", ""), "", 0.0, "", 0, 0, null, ScanCancelAction(dialog), ScanRetryAction(dialog), ScanResultHandler(this, dialog), ScanDismissAction(dialog))
        }
        optionPicker.setCloseListener(OnDialogCallback3(onCloseCallback))
        EventTracker.bindScreen(optionPicker)
        optionPicker.create()

        val title = optionPicker.choose(getResourceString(R.string.x), getResourceString(R.string.w))
        val option1 = optionPicker.choose(getResourceString(R.string.s), getResourceString(R.string.u))
        val option2 = optionPicker.choose(getResourceString(R.string.t), getResourceString(R.string.v))
        val bonus = optionPicker.choose(RewardFormatter.formatCoinCount(), RewardFormatter.formatGroupedCoins(pack?.count ?: 0))
        val subtitle = optionPicker.choose(RewardFormatter.formatCoinReward(), RewardFormatter.formatPair(pack?.message ?: "", pack?.title ?: ""))
        optionPicker.bindContent(title, option1, option2, bonus, subtitle)

        currentDialog = optionPicker
        optionPicker.show()
    }

    fun showLevel(level: Int) {
        showLevelState(level)
    }

    fun showLevelState(level: Int, cancelable: Boolean = false, pack: PromptArgs? = null, onCloseCallback: (ChoiceDialog) -> Unit = { item -> onItemDismissed(item) }, onSelectionCallback: (ChoiceDialog) -> Unit = { item ->
        resetCounter()
        showMessage(false, StringDecoder.decode("", ""), ShowDialogAction(this, item), OpenAction(item), CloseAction(item))
    }) {
        val existingDialog = currentDialog
        if (existingDialog != null && existingDialog.isShown()) {
            EventLogger.instance.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        val logger = EventLogger.instance
        logger.logEmpty()
        state = PromptState.StateD(level)
        val popup = ChoicePopupB(logger.getActivity(), cancelable)
        popup.setCloseListener(FrameListenerDismissAdapter(onCloseCallback))
        popup.setSelectionListener(FrameNullableAdapter(onSelectionCallback))
        EventTracker.bindSession(popup)
        popup.create()

        val base = RewardFormatter.calculateReward()
        val title = popup.choose(getResourceString(R.string.D), getResourceString(R.string.C))
        val option1 = popup.choose(getResourceString(R.string.y), getResourceString(R.string.A))
        val option2 = popup.choose(getResourceString(R.string.z), getResourceString(R.string.B))
        val grouped = RewardFormatter.formatGroupedAmount(base) 
        val bonus = popup.choose(grouped, RewardFormatter.formatGroupedCoins(pack?.count ?: 0))
        val reward = RewardFormatter.formatRewardCoins(base) 
        val subtitle = popup.choose(reward, RewardFormatter.formatPair(pack?.message ?: "", pack?.title ?: ""))
        popup.bindLevelContent(title, option1, option2, bonus, subtitle, level)

        currentDialog = popup
        popup.show()
    }

    fun showStateA(cancelable: Boolean = false, pack: PromptArgs? = null, onCloseCallback: (ChoiceDialog) -> Unit = { item -> onItemDismissed(item) }, onSelectionCallback: (ChoiceDialog) -> Unit = { item ->
        resetCounter()
        showMessage(false, StringDecoder.decode("", ""), ShowDialogActionC(this, item), OpenActionC(item), CloseActionC(item))
    }) {
        val existingDialog = currentDialog
        if (existingDialog != null && existingDialog.isShown()) {
            EventLogger.instance.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        val logger = EventLogger.instance
        logger.logEmpty()
        state = PromptState.StateA
        val popup = ChoicePopupA(logger.getActivity(), cancelable)
        popup.setCloseListener(FrameDismissAdapter(onCloseCallback))
        popup.setSelectionListener(FrameNullableAdapterB(onSelectionCallback))
        EventTracker.bindPlayer(popup)
        popup.create()

        val base = RewardFormatter.calculateReward()
        val title = popup.choose(getResourceString(R.string.l), getResourceString(R.string.k))
        val option1 = popup.choose(getResourceString(R.string.g), getResourceString(R.string.i))
        val option2 = popup.choose(getResourceString(R.string.h), getResourceString(R.string.j))
        val grouped = RewardFormatter.formatGroupedAmount(base) 
        val bonus = popup.choose(grouped, RewardFormatter.formatGroupedCoins(pack?.count ?: 0))
        val reward = RewardFormatter.formatRewardCoins(base) 
        val subtitle = popup.choose(reward, RewardFormatter.formatPair(pack?.message ?: "", pack?.title ?: ""))
        popup.bindContent(title, option1, option2, bonus, subtitle)

        currentDialog = popup
        popup.show()
    }

    fun showStateB(cancelable: Boolean = false, pack: PromptArgs? = null, onCloseCallback: (ChoiceDialog) -> Unit = { item -> onItemDismissed(item) }, onSelectionCallback: (ChoiceDialog) -> Unit = { item ->
        resetCounter()
        showMessage(false, StringDecoder.decode("", ""), ShowDialogActionD(this, item), OpenActionD(item), CloseActionD(item))
    }) {
        val existingDialog = currentDialog
        if (existingDialog != null && existingDialog.isShown()) {
            EventLogger.instance.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        val logger = EventLogger.instance
        logger.logEmpty()
        state = PromptState.StateB
        val popup = ChoicePopupA(logger.getActivity(), cancelable)
        popup.setCloseListener(FrameDismissAdapterB(onCloseCallback))
        popup.setSelectionListener(FrameNullableAdapterC(onSelectionCallback))
        EventTracker.bindPlayerAlt(popup)
        popup.create()

        val base = RewardFormatter.calculateReward()
        val title = popup.choose(getResourceString(R.string.r), getResourceString(R.string.q))
        val option1 = popup.choose(getResourceString(R.string.m), getResourceString(R.string.o))
        val option2 = popup.choose(getResourceString(R.string.n), getResourceString(R.string.p))
        val grouped = RewardFormatter.formatGroupedAmount(base) 
        val bonus = popup.choose(grouped, RewardFormatter.formatGroupedCoins(pack?.count ?: 0))
        val reward = RewardFormatter.formatRewardCoins(base) 
        val subtitle = popup.choose(reward, RewardFormatter.formatPair(pack?.message ?: "", pack?.title ?: ""))
        popup.bindContent(title, option1, option2, bonus, subtitle)

        currentDialog = popup
        popup.show()
    }

    private fun resetCounter() {
        dismissCount = 0
    }

    private fun provideStateText(onText: (String) -> Unit) {
        val message = when (state) {
            is PromptState.StateB -> StringDecoder.decode("", "")
            is PromptState.StateA -> StringDecoder.decode("", "")
            is PromptState.StateD -> StringDecoder.decode("", "")
            is PromptState.StateC -> StringDecoder.decode("", "")
        }
        onText(message)
    }

    // Dismisses the dialog and starts the follow-up flow once the configured dismissal limit is reached
    private fun onItemDismissed(dialog: ChoiceDialog) {
        val maxDismissCount = Integer.parseInt(RemoteConfig.getConfigValue(StringDecoder.decode("", "")))
        dismissCount++

        dialog.dismiss()
        EventLogger.instance.logDefault()
        provideStateText(LogSink)

        if (dismissCount >= maxDismissCount) {
            resetCounter()
            showWithFallback(NoOpAction, null, NoOpAction2, NoOpAction3, NoOpAction4)
        }

        if (dismissCount >= maxDismissCount - 1) {
            val manager = StartupManager.instance
            if (!manager.isPrimaryActive()) {
                manager.fetchPrimary()
            }
        }
    }

    private fun getResourceString(id: Int): String {
        return ResourceStrings.getString(id)
    }

    private fun startRequest(placement: String, token: String, bid: Double, currency: String, count: Int, level: Int, extra: String?, onStart: (() -> Unit)? = null, onSuccess: (() -> Unit)? = null, onFailure: ((String) -> Unit)? = null, onCancel: (() -> Unit)? = null) {
        if (onStart != null) {
            onStart()
        }
        CherryServiceWrapper.claimCoinReward(placement, token, bid, currency, count, level, extra, LoginResultListener(onSuccess, onCancel, this, onFailure))
    }

    private fun retryForState(pack: PromptArgs) {
        val onConfirm: (ChoiceDialog) -> Unit = { item ->
            item.dismiss()
            showProgress(pack.count!!, pack.title!!, pack.message!!, pack.level!!, ReleaseTokenAction(pack))
        }
        val onText: (ChoiceDialog, String) -> Unit = { dialog, message ->
            showMessage(true, message, ShowDialogActionB(this, dialog), OpenActionB(dialog), CloseActionB(dialog))
        }
        when (val current = state) {
            is PromptState.StateB -> {
                showStateB(true, pack, FrameListenerAdapter(onConfirm), StringListenerAdapter(onText))
            }
            is PromptState.StateA -> {
                showStateA(true, pack, OnDialogCallback4(onConfirm), OnDialogMessageCallback(onText))
            }
            is PromptState.StateD -> {
                showLevelState(current.value, true, pack, FrameActionAdapter(onConfirm), StringActionAdapter(onText))
            }
            is PromptState.StateC -> {
                showInitial(true, pack, FrameCallbackAdapter(onConfirm), StringCallbackAdapter(onText))
            }
        }
    }

    private fun showWithFallback(primary: (() -> Unit)? = null, secondary: (() -> Unit)? = null, tertiary: (() -> Unit)? = null, fallback: (() -> Unit)? = null, last: (() -> Unit)? = null) {
        val manager = StartupManager.instance
        if (manager.isPrimaryActive()) {
            manager.requestPrimary("", DialogCallbacks(primary, tertiary, secondary, this, last))
        } else if (fallback != null) {
            fallback()
        }
    }

fun showMessage(cancelable: Boolean = false, text: String, onSession: ((AdSession) -> Unit)? = null, onStart: (() -> Unit)? = null, onDone: (() -> Unit)? = null) {
    StartupManager.instance.run {
        if (isSecondaryActive()) {
            requestSecondary(text, PurchaseListener(cancelable, this@PromptManager, onSession))
        } else {
            onStart?.invoke()
            // Once loading finishes, the request is made again
            showSecondaryAd (object : AdShowListener {
                override fun onShowStart() {
                    onDone?.invoke()
                }

                override fun onShowResult(result: AdDisplay) {
                    this@PromptManager.showMessage(cancelable, text, onSession, onStart, onDone)
                    onDone?.invoke()
                }
            })
        }
    }
}

    private fun showProgress(kind: Int, title: String, message: String, level: Int, onDone: () -> Unit) {
        val progress = CoinRewardDialog(EventLogger.instance.getActivity(), kind, title, message)

        progress.setDismissCallback { dialog ->
            provideStateText(ErrorLogAction(level, onDone))
            EventLogger.instance.logDefault()
        }

        progress.create()
        progress.show()
    }
}
