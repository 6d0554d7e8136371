/*
 * Runs a chain of reward prompts. Each prompt is a dialog tied to a PromptState, and the user's
 * choice leads to a rewarded ad, a coin-reward request to the server and a result dialog. Each
 * show method returns early while the tracked dialog is still shown. Otherwise it records the
 * state, builds an OptionPicker or ChoicePopup, fills it with texts picked by choose, stores it in
 * currentDialog and shows it. Selecting resets dismissCount and calls showRewardedAd; once the ad
 * grants a reward, startRequest sends the claim and TaskRequestCallback either shows a
 * CoinRewardDialog or calls retryForState to reopen the same state as a double prompt. Closing
 * without selecting counts toward a remote-configured limit, and reaching it tries an
 * interstitial; the state and counter live in the one instance returned by getInstance.
 */
package com.rentarel.analytics

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.rentarel.ads.RewardedAdListener
import com.rentarel.ads.AdListener
import com.rentarel.ads.AdSession
import com.rentarel.ads.AdShowListener
import com.rentarel.common.RemoteConfig
import com.rentarel.crimson.R
import com.rentarel.dialog.ChoiceDialog
import com.rentarel.dialog.ChoicePopup
import com.rentarel.dialog.CoinRewardDialog
import com.rentarel.dialog.OptionPicker
import com.rentarel.dialogs.EventLogger
import com.rentarel.dialogs.RewardFormatter
import com.rentarel.dialogs.StartupManager
import com.rentarel.model.ResponseData
import com.rentarel.rate.RatePrompt
import com.rentarel.common.ResourceStrings
import com.rentarel.rewarded.AdDisplay
import com.rentarel.service.CherryServiceWrapper
import com.rentarel.strings.StringDecoder

/**
 * Only the lazy instance in the companion calls the internal constructor, so every caller of
 * getInstance shares the same dialog, counter and state.
 */
class PromptManager internal constructor() {

    /**
     * Holds the last dialog a show method opened. It is never cleared, so the guard in each show
     * method reads its shown flag rather than checking for null.
     */
    private var currentDialog: ChoiceDialog? = null
    /**
     * Counts closes without a selection. A selection, any ad closing, or reaching the limit in
     * onItemDismissed sets it back to 0.
     */
    private var dismissCount: Int = 0

    /**
     * TaskRequestCallback.onSuccess overwrites this with the sessionId of each successful reply.
     */
    var lastSessionId: String = ""

    /**
     * Set only by the show methods, after their guard passes, so it changes only when a new dialog
     * actually opens. retryForState and provideStateText branch on it.
     */
    var state: PromptState = PromptState.StateA
        private set

    companion object {
        /**
         * SYNCHRONIZED mode means the first getInstance call from any thread builds the instance
         * through PromptManagerFactory, and later calls reuse it.
         */
        private val instance: Lazy<PromptManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED, PromptManagerFactory)
        private val tag: String = StringDecoder.decode("", "")

        fun getInstance(): PromptManager = instance.value
    }

    /**
     * With the defaults, closing goes through onItemDismissed, and selecting plays a rewarded ad
     * whose reward claims coins for the Initial prompt.
     */
    fun showInitialDefault() {
        showInitial()
    }

    fun showStateADefault() {
        showStateA()
    }

    fun showStateBDefault() {
        showStateB()
    }

    /**
     * With pack null, the pack-based candidates fall back to 0 coins and empty strings. Each text
     * is whichever of its two candidates optionPicker.choose returns.
     */
    fun showInitial(isDouble: Boolean = false, pack: ResponseData? = null, onCloseCallback: (ChoiceDialog) -> Unit = { item -> onItemDismissed(item) }, onSelectionCallback: (ChoiceDialog) -> Unit = { item ->
        resetCounter()
        showRewardedAd(false, StringDecoder.decode("", ""), InitialClaimRewardAction(this, item), InitialStartTimeoutAction(item), InitialCancelTimeoutAction(item))
    }) {
        val existingDialog = currentDialog
        // A second call while a dialog is open only logs, and leaves state and currentDialog
        // untouched.
        if (existingDialog != null && existingDialog.shown) {
            EventLogger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        EventLogger.logEmpty()
        // Set before the dialog is built, so a request started from this dialog sees Initial when
        // it reaches retryForState or provideStateText.
        state = PromptState.Initial
        val optionPicker = OptionPicker(EventLogger.getActivity(), isDouble)
        optionPicker.setSelectionListener(InitialSelectionAdapter(onSelectionCallback))

        // The tip confirm claims without an ad: value 0.0, empty currency, amounts 0 and a null
        // session. The banner shows at the start and hides when the request completes. A failure
        // goes to VerifyResultHandler, and a success dismisses the picker.
        optionPicker.setTipConfirmListener { dialog ->
            startRequest(StringDecoder.decode("", ""), "", 0.0, "", 0, 0, null, VerifyShowBannerAction(dialog), VerifyHideBannerAction(dialog), VerifyResultHandler(this, dialog), DismissVerifyDialogAction(dialog))
        }
        // InitialCloseAdapter runs the close callback first and then clears the StartupManager
        // session.
        optionPicker.closeListener = InitialCloseAdapter(onCloseCallback)
        EventTracker.bindInitialPrompt(optionPicker)
        // The order is create, then choose and bindContent, then show, so the content is bound
        // after the dialog is created and before it appears.
        optionPicker.create()

        val title = optionPicker.choose(getResourceString(R.string.x), getResourceString(R.string.w))
        val message = optionPicker.choose(getResourceString(R.string.s), getResourceString(R.string.u))
        val actionText = optionPicker.choose(getResourceString(R.string.t), getResourceString(R.string.v))
        val leftText = optionPicker.choose(RewardFormatter.formatUserCoins(), RewardFormatter.formatGroupedCoins(pack?.coin ?: 0))
        val rightText = optionPicker.choose(RewardFormatter.formatReward(), RewardFormatter.formatPair(pack?.message ?: "", pack?.title ?: ""))
        optionPicker.bindContent(title, message, actionText, leftText, rightText)

        // Stored before show, so a call made during or after showing finds this dialog in the
        // guard.
        currentDialog = optionPicker
        optionPicker.show()
    }

    fun showLevel(level: Int) {
        showLevelState(level)
    }

    /**
     * Works like showInitial but builds a ChoicePopup and passes level to bindContent. The
     * non-pack texts are built from one reward amount.
     */
    fun showLevelState(level: Int, isDouble: Boolean = false, pack: ResponseData? = null, onCloseCallback: (ChoiceDialog) -> Unit = { item -> onItemDismissed(item) }, onSelectionCallback: (ChoiceDialog) -> Unit = { item ->
        resetCounter()
        showRewardedAd(false, StringDecoder.decode("", ""), LevelClaimRewardAction(this, item), LevelStartTimeoutAction(item), LevelCancelTimeoutAction(item))
    }) {
        val existingDialog = currentDialog
        if (existingDialog != null && existingDialog.shown) {
            EventLogger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        EventLogger.logEmpty()
        // Keeping the level number in the state lets retryForState reopen the same level.
        state = PromptState.Level(level)
        val popup = ChoicePopup(EventLogger.getActivity(), isDouble)
        popup.closeListener = LevelCloseAdapter(onCloseCallback)
        popup.setSelectionListener(LevelSelectionAdapter(onSelectionCallback))
        EventTracker.bindLevelPrompt(popup)
        popup.create()

        // Computed once, so the grouped-amount text and the money text describe the same reward.
        val base = RewardFormatter.calculateReward()
        val title = popup.choose(getResourceString(R.string.D), getResourceString(R.string.C))
        val message = popup.choose(getResourceString(R.string.y), getResourceString(R.string.A))
        val actionText = popup.choose(getResourceString(R.string.z), getResourceString(R.string.B))
        val leftText = popup.choose(RewardFormatter.formatGroupedAmount(base), RewardFormatter.formatGroupedCoins(pack?.coin ?: 0))
        val rightText = popup.choose(RewardFormatter.formatMoney(base), RewardFormatter.formatPair(pack?.message ?: "", pack?.title ?: ""))
        popup.bindContent(title, message, actionText, leftText, rightText, level)

        currentDialog = popup
        popup.show()
    }

    /**
     * Same flow as showLevelState without a level: it uses ChoicePopupCloseAdapter, the StateA
     * texts and the StateA reward actions.
     */
    fun showStateA(isDouble: Boolean = false, pack: ResponseData? = null, onCloseCallback: (ChoiceDialog) -> Unit = { item -> onItemDismissed(item) }, onSelectionCallback: (ChoiceDialog) -> Unit = { item ->
        resetCounter()
        showRewardedAd(false, StringDecoder.decode("", ""), StateAClaimRewardAction(this, item), StateAStartTimeoutAction(item), StateACancelTimeoutAction(item))
    }) {
        val existingDialog = currentDialog
        if (existingDialog != null && existingDialog.shown) {
            EventLogger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        EventLogger.logEmpty()
        state = PromptState.StateA
        val popup = ChoicePopup(EventLogger.getActivity(), isDouble)
        popup.closeListener = ChoicePopupCloseAdapter(onCloseCallback)
        popup.setSelectionListener(StateASelectionAdapter(onSelectionCallback))
        EventTracker.bindStateAPrompt(popup)
        popup.create()

        val base = RewardFormatter.calculateReward()
        val title = popup.choose(getResourceString(R.string.l), getResourceString(R.string.k))
        val message = popup.choose(getResourceString(R.string.g), getResourceString(R.string.i))
        val actionText = popup.choose(getResourceString(R.string.h), getResourceString(R.string.j))
        val leftText = popup.choose(RewardFormatter.formatGroupedAmount(base), RewardFormatter.formatGroupedCoins(pack?.coin ?: 0))
        val rightText = popup.choose(RewardFormatter.formatMoney(base), RewardFormatter.formatPair(pack?.message ?: "", pack?.title ?: ""))
        popup.bindContent(title, message, actionText, leftText, rightText)

        currentDialog = popup
        popup.show()
    }

    /**
     * Same flow as showStateA with the StateB texts, tracker binding and reward actions.
     */
    fun showStateB(isDouble: Boolean = false, pack: ResponseData? = null, onCloseCallback: (ChoiceDialog) -> Unit = { item -> onItemDismissed(item) }, onSelectionCallback: (ChoiceDialog) -> Unit = { item ->
        resetCounter()
        showRewardedAd(false, StringDecoder.decode("", ""), StateBClaimRewardAction(this, item), StateBStartTimeoutAction(item), StateBCancelTimeoutAction(item))
    }) {
        val existingDialog = currentDialog
        if (existingDialog != null && existingDialog.shown) {
            EventLogger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            return
        }

        EventLogger.logEmpty()
        state = PromptState.StateB
        val popup = ChoicePopup(EventLogger.getActivity(), isDouble)
        popup.closeListener = ChoicePopupCloseAdapter(onCloseCallback)
        popup.setSelectionListener(StateBSelectionAdapter(onSelectionCallback))
        EventTracker.bindStateBPrompt(popup)
        popup.create()

        val base = RewardFormatter.calculateReward()
        val title = popup.choose(getResourceString(R.string.r), getResourceString(R.string.q))
        val message = popup.choose(getResourceString(R.string.m), getResourceString(R.string.o))
        val actionText = popup.choose(getResourceString(R.string.n), getResourceString(R.string.p))
        val leftText = popup.choose(RewardFormatter.formatGroupedAmount(base), RewardFormatter.formatGroupedCoins(pack?.coin ?: 0))
        val rightText = popup.choose(RewardFormatter.formatMoney(base), RewardFormatter.formatPair(pack?.message ?: "", pack?.title ?: ""))
        popup.bindContent(title, message, actionText, leftText, rightText)

        currentDialog = popup
        popup.show()
    }

    internal fun resetCounter() {
        dismissCount = 0
    }

    /**
     * Maps each of the four states to its own decoded text and hands it to onText synchronously.
     * Callers therefore run after onText returns.
     */
    internal fun provideStateText(onText: (String) -> Unit) {
        val message = when (state) {
            is PromptState.StateB -> StringDecoder.decode("", "")
            is PromptState.StateA -> StringDecoder.decode("", "")
            is PromptState.Level -> StringDecoder.decode("", "")
            is PromptState.Initial -> StringDecoder.decode("", "")
        }
        onText(message)
    }

    // Dismisses the dialog and starts the follow-up flow once the configured dismissal limit is reached
    private fun onItemDismissed(dialog: ChoiceDialog) {
        // Read on every close. A config value that is not an integer makes parseInt throw before
        // the count changes or the dialog is dismissed.
        val maxDismissCount = Integer.parseInt(RemoteConfig.getConfigValue(StringDecoder.decode("", "")))
        dismissCount++

        dialog.dismiss()
        EventLogger.logDefault()
        provideStateText(StateLogger)

        // Example with a limit of 3: closes one and two leave the count at 1 and 2, and the third
        // reaches 3. It resets the count to 0 and tries an interstitial; the no-op fallback means
        // nothing shows if none is loaded.
        if (dismissCount >= maxDismissCount) {
            resetCounter()
            showWithFallback(NoOpShowAction, null, NoOpClickAction, NoOpFallbackAction, NoOpShowFailedAction)
        }

        // Runs after the possible reset. With a limit of 3, the second close (2 >= 2) loads an
        // interstitial if none is active. With a limit of 1, each close resets the count to 0, and
        // 0 >= 0 still triggers the fetch.
        if (dismissCount >= maxDismissCount - 1) {
            if (!StartupManager.isInterstitialActive()) {
                StartupManager.fetchInterstitial()
            }
        }
    }

    private fun getResourceString(id: Int): String {
        return ResourceStrings.getString(id)
    }

    /**
     * onStart runs synchronously before the request. TaskRequestCallback runs onComplete on
     * success and failure alike, onSuccess only on success, and onFailure only for a failure with
     * a non-null error.
     */
    internal fun startRequest(eventId: String, random: String, adValue: Double, adCurrency: String, amount: Int, extraId: Int, sessionId: String?, onStart: (() -> Unit)? = null, onComplete: (() -> Unit)? = null, onFailure: ((String) -> Unit)? = null, onSuccess: (() -> Unit)? = null) {
        if (onStart != null) {
            onStart()
        }
        CherryServiceWrapper.coinReward(eventId, random, adValue, adCurrency, amount, extraId, sessionId, TaskRequestCallback(onComplete, onSuccess, this, onFailure))
    }

    /**
     * Reopens the current state's prompt with isDouble true and the reply's pack. Closing
     * dismisses the dialog and shows the coin reward for pack. Selecting plays a rewarded ad with
     * isDouble true and the placement the adapter supplies. If the previous dialog is still shown,
     * the guard only logs and nothing reopens.
     */
    internal fun retryForState(pack: ResponseData) {
        val onConfirm: (ChoiceDialog) -> Unit = { item ->
            item.dismiss()
            showCoinReward(pack.coin, pack.title, pack.message, pack.duration, DoubleCoinRewardDoneAction(pack))
        }
        val onSelect: (ChoiceDialog, String) -> Unit = { dialog, placement ->
            showRewardedAd(true, placement, DoubleClaimRewardAction(this, dialog), DoubleStartTimeoutAction(dialog), DoubleCancelTimeoutAction(dialog))
        }
        // Each branch passes its own double adapters. Level also passes its stored number, so the
        // same level reopens.
        when (val current = state) {
            is PromptState.StateB -> {
                showStateB(true, pack, StateBDoubleCloseAdapter(onConfirm), StateBDoubleSelectionAdapter(onSelect))
            }
            is PromptState.StateA -> {
                showStateA(true, pack, StateADoubleCloseAdapter(onConfirm), StateADoubleSelectionAdapter(onSelect))
            }
            is PromptState.Level -> {
                showLevelState(current.level, true, pack, LevelDoubleCloseAdapter(onConfirm), LevelDoubleSelectionAdapter(onSelect))
            }
            is PromptState.Initial -> {
                showInitial(true, pack, InitialDoubleCloseAdapter(onConfirm), InitialDoubleSelectionAdapter(onSelect))
            }
        }
    }

    /**
     * Shows an interstitial when one is loaded. Otherwise it runs fallback, and with fallback null
     * nothing happens. Passing this lets the ad's close reset dismissCount.
     */
    private fun showWithFallback(onShow: (() -> Unit)? = null, onClose: (() -> Unit)? = null, onClick: (() -> Unit)? = null, fallback: (() -> Unit)? = null, onShowFailed: (() -> Unit)? = null) {
        if (StartupManager.isInterstitialActive()) {
            StartupManager.showInterstitial("", InterstitialAdListener(onShow, onClick, onClose, this, onShowFailed))
        } else if (fallback != null) {
            fallback()
        }
    }

/**
 * If a rewarded ad is loaded it is shown, and RewardedPromptListener calls onRewarded only for a
 * rewarded session. Otherwise onStart runs, a load is requested, and onDone runs whether or not an
 * ad arrives. The default prompts use onStart to start their dialog's timeout and onDone to cancel
 * it.
 */
fun showRewardedAd(isDouble: Boolean = false, placement: String, onRewarded: ((AdSession) -> Unit)? = null, onStart: (() -> Unit)? = null, onDone: (() -> Unit)? = null) {
    StartupManager.run {
        if (isRewardedActive()) {
            showRewarded(placement, RewardedPromptListener(isDouble, this@PromptManager, onRewarded))
        } else {
            onStart?.invoke()
            // Once loading finishes, the request is made again
            fetchRewarded (object : AdShowListener {
                override fun onNoAd() {
                    onDone?.invoke()
                }

                override fun onShowResult(result: AdDisplay) {
                    // onDone runs only after this re-entry returns. In the default prompts that
                    // keeps the dialog's timeout running until the loaded ad has been asked to
                    // show.
                    this@PromptManager.showRewardedAd(isDouble, placement, onRewarded, onStart, onDone)
                    onDone?.invoke()
                }
            })
        }
    }
}

    /**
     * When the reward dialog is dismissed, ReportThenContinueAction logs the state text with
     * duration and then runs onDone, all inside provideStateText, before logDefault.
     */
    internal fun showCoinReward(coins: Int, rewardCash: String, symbol: String, duration: Int, onDone: () -> Unit) {
        val rewardDialog = CoinRewardDialog(EventLogger.getActivity(), coins, rewardCash, symbol)

        rewardDialog.dismissCallback = { dialog ->
            provideStateText(ReportThenContinueAction(duration, onDone))
            EventLogger.logDefault()
        }

        rewardDialog.create()
        rewardDialog.show()
    }
}

/** Creates the [PromptManager] instance. */
internal object PromptManagerFactory : () -> PromptManager {
    /**
     * Called once, by the lazy instance in PromptManager's companion.
     */
    override fun invoke() = PromptManager()
}

/** Hands the dialog to an optional callback. */
internal class InitialSelectionAdapter(private val callback: ((ChoiceDialog) -> Unit)?) : (ChoiceDialog) -> Unit {
    override fun invoke(dialog: ChoiceDialog) {
        callback?.invoke(dialog)
    }
}

/** Forwards ad events to optional actions; a closed ad also resets the counter. */
class InterstitialAdListener internal constructor(
    private val showAction: (() -> Unit)?,
    private val clickAction: (() -> Unit)?,
    private val closeAction: (() -> Unit)?,
    private val manager: PromptManager,
    private val showFailedAction: (() -> Unit)?
) : AdListener {

    override fun onShow(session: AdSession) {
        showAction?.invoke()
    }

    /**
     * The close action runs before the counter reset, so it still sees the old dismissCount.
     */
    override fun onClose(session: AdSession) {
        closeAction?.invoke()
        manager.resetCounter()
    }

    override fun onClick(session: AdSession) {
        clickAction?.invoke()
    }

    override fun onShowFailed(session: AdSession) {
        showFailedAction?.invoke()
    }
}

/** Logs the state text under the logger's tag. */
internal object StateLogger : (String) -> Unit {
    override fun invoke(text: String) {
        EventLogger.log(StringDecoder.decode("", ""), text)
    }
}

/**
 * The no-op actions are what onItemDismissed passes to showWithFallback for show, click, fallback
 * and show failure.
 */
internal object NoOpShowAction : () -> Unit {
    override fun invoke() {}
}

/**
 * Used as startRequest's onStart and onComplete. The banner appears when the claim is sent and is
 * hidden when it completes, success or failure.
 */
internal class InitialShowBannerAction(private val dialog: ChoiceDialog) : () -> Unit {
    override fun invoke() {
        dialog.showBanner()
    }
}

internal class InitialHideBannerAction(private val dialog: ChoiceDialog) : () -> Unit {
    override fun invoke() {
        dialog.hideBanner()
    }
}

internal class InitialDismissAction(private val dialog: ChoiceDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

/** Claims the coin reward for the given ad session, wiring the dialog's actions. */
internal class InitialClaimRewardAction(
    private val manager: PromptManager,
    private val dialog: ChoiceDialog
) : (AdSession) -> Unit {
    override fun invoke(session: AdSession) {
        // The session's revenue, network and id become the adValue, adCurrency and sessionId, with
        // both amounts 0. No onFailure is given, so a failed claim only reaches
        // TaskRequestCallback's toast.
        manager.startRequest(
            StringDecoder.decode("", ""), "", session.revenue, session.adNetwork, 0, 0,
            session.adId, InitialShowBannerAction(dialog), InitialHideBannerAction(dialog),
            onSuccess = InitialDismissAction(dialog)
        )
    }
}

/**
 * Started only when no rewarded ad is loaded yet, and cancelled through onDone once the fetch
 * reports a result.
 */
internal class InitialStartTimeoutAction(private val dialog: ChoiceDialog) : () -> Unit {
    override fun invoke() {
        dialog.startTimeout()
    }
}

internal class InitialCancelTimeoutAction(private val dialog: ChoiceDialog) : () -> Unit {
    override fun invoke() {
        dialog.cancelTimeout()
    }
}

internal object NoOpClickAction : () -> Unit {
    override fun invoke() {}
}

/** Hands the dialog to an optional callback. */
internal class StateBSelectionAdapter(private val callback: ((ChoiceDialog) -> Unit)?) : (ChoiceDialog) -> Unit {
    override fun invoke(dialog: ChoiceDialog) {
        callback?.invoke(dialog)
    }
}

/**
 * With this fallback, showWithFallback does nothing when no interstitial is loaded.
 */
internal object NoOpFallbackAction : () -> Unit {
    override fun invoke() {}
}

/**
 * Same banner pairing as the Initial actions, but bound to the OptionPicker used by the
 * tip-confirm claim.
 */
internal class VerifyShowBannerAction(private val dialog: OptionPicker) : () -> Unit {
    override fun invoke() {
        dialog.showBanner()
    }
}

internal class VerifyHideBannerAction(private val dialog: OptionPicker) : () -> Unit {
    override fun invoke() {
        dialog.hideBanner()
    }
}

/** Logs the state text under the logger's tag. */
internal object VerifyStateLogger : (String) -> Unit {
    override fun invoke(text: String) {
        EventLogger.log(StringDecoder.decode("", ""), text)
    }
}

/** Closes the verify dialog once the response carries code 104. */
internal class VerifyResultHandler(
    private val manager: PromptManager,
    private val dialog: OptionPicker
) : (String) -> Unit {
    override fun invoke(response: String) {
        // An unparsable code counts as -1
        val code: Int? = try {
            // A null code leaves code null. It then fails the 104 check, so the dialog stays open,
            // as it does for any code other than 104.
            CherryServiceWrapper.extractCode(response)?.toInt()
        } catch (e: Exception) {
            -1
        }
        if (code == 104) {
            manager.provideStateText(VerifyStateLogger)
            EventLogger.logDefault()
            dialog.dismiss()
        }
    }
}

internal class DismissVerifyDialogAction(private val dialog: OptionPicker) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

internal object NoOpShowFailedAction : () -> Unit {
    override fun invoke() {}
}

/** Hands the dialog to an optional callback, then refreshes the startup state. */
internal class InitialCloseAdapter(private val callback: ((ChoiceDialog) -> Unit)?) : (ChoiceDialog) -> Unit {
    override fun invoke(dialog: ChoiceDialog) {
        callback?.invoke(dialog)
        // Runs after the callback, so the default onItemDismissed, including any interstitial it
        // starts, comes before the session is cleared.
        StartupManager.clearSession()
    }
}

/**
 * Runs after the reward dialog's state text has been logged. The rate prompt opens only when
 * reportFlag is exactly 1.
 */
internal class CoinRewardDoneAction(private val data: ResponseData) : () -> Unit {
    override fun invoke() {
        if (data.reportFlag == 1) {
            RatePrompt.show()
        }
    }
}

class TaskRequestCallback internal constructor(
    private val onComplete: (() -> Unit)?,
    private val onSuccessAction: (() -> Unit)?,
    private val manager: PromptManager,
    private val onError: ((String) -> Unit)?
) : RewardCallback {

    /**
     * onComplete runs before onSuccessAction, so the banner is hidden before the dialog is
     * dismissed. Only a reply whose type matches goes further: mode 1 reopens the current prompt
     * as a double through retryForState, and any other mode shows the coin dialog.
     */
    override fun onSuccess(data: ResponseData) {
        super.onSuccess(data)
        onComplete?.invoke()
        onSuccessAction?.invoke()
        manager.lastSessionId = data.sessionId
        if (data.type.equals(StringDecoder.decode("", ""))) {
            if (data.mode != 1) {
                manager.showCoinReward(
                    data.coin, data.title, data.message, data.duration,
                    CoinRewardDoneAction(data)
                )
            } else {
                manager.retryForState(data)
            }
        }
    }

    /**
     * A null error only shows the toast and skips onError. A non-recoverable error shows the toast
     * and then calls onError. A recoverable error calls onError without a toast.
     */
    override fun onFail(error: String?) {
        super.onFail(error)
        onComplete?.invoke()
        if (error != null) {
            if (!CherryServiceWrapper.isRecoverableCode(error)) {
                ToastUtils.showShort(R.string.request_failed)
            }
            onError?.invoke(error)
        } else {
            ToastUtils.showShort(R.string.request_failed)
        }
    }
}

/** Records the reward once the ad grants it and resets the counter when the ad closes. */
class RewardedPromptListener internal constructor(
    private val isDouble: Boolean,
    private val manager: PromptManager,
    private val onRewarded: ((AdSession) -> Unit)?
) : RewardedAdListener {

    override fun onShowFailed(session: AdSession) {
    }

    override fun onShow(session: AdSession) {
    }

    /**
     * Resets dismissCount on every close, whether or not a reward was granted.
     */
    override fun onClose(session: AdSession) {
        manager.resetCounter()
    }

    // the ad's tracker reports the user's reward here (and a failed show as onShowFailed)
    override fun onUserRewarded(session: AdSession) {
        // Sessions without a reward are ignored. The flush happens only in the Playing state, and
        // onRewarded, which starts the coin claim, always runs last.
        if (session.isRewarded) {
            EventTracker.trackFlag(isDouble)
            if (manager.state is PromptState.Playing) {
                com.rentarel.tracker.EventTracker.flush()
            }
            onRewarded?.invoke(session)
        }
    }

    override fun onClick(session: AdSession) {
    }
}

/** Logs the value together with the reply's duration as JSON, then continues. */
internal class ReportThenContinueAction(
    private val duration: Int,
    private val next: () -> Unit
) : (String) -> Unit {
    /**
     * Gson writes the two-entry map as one JSON object, with duration as a number. next runs only
     * after the log call returns.
     */
    override fun invoke(value: String) {
        EventLogger.log(
            StringDecoder.decode("", ""),
            Gson().toJson(
                mapOf(
                    StringDecoder.decode("", "") to value,
                    StringDecoder.decode("", "") to duration
                )
            )
        )
        next()
    }
}

/**
 * retryForState passes its confirm action here, which dismisses the dialog and shows the pack's
 * coin reward.
 */
internal class StateADoubleCloseAdapter(private val callback: (ChoiceDialog) -> Unit) : (ChoiceDialog) -> Unit {
    override fun invoke(dialog: ChoiceDialog) {
        callback(dialog)
    }
}

/**
 * Adds a fixed decoded placement as the second argument, so the double selection's rewarded ad
 * uses that placement.
 */
internal class StateADoubleSelectionAdapter(private val callback: (ChoiceDialog, String) -> Unit) : (ChoiceDialog) -> Unit {
    override fun invoke(dialog: ChoiceDialog) {
        callback(dialog, StringDecoder.decode("", ""))
    }
}

/**
 * Counterpart of InitialShowBannerAction for the Level prompt's dialog.
 */
internal class LevelShowBannerAction(private val dialog: ChoiceDialog) : () -> Unit {
    override fun invoke() {
        dialog.showBanner()
    }
}
