package com.rentarel.analytics

import com.blankj.utilcode.util.ToastUtils
import com.rentarel.ads.AdImpressionListener
import com.rentarel.ads.AdListener
import com.rentarel.ads.AdSession
import com.rentarel.api.ResponseParser
import com.rentarel.crimson.R
import com.rentarel.dialog.AdDialog
import com.rentarel.dialog.VerifyDialog
import com.rentarel.dialogs.EventLogger
import com.rentarel.dialogs.StartupManager
import com.rentarel.json.JsonUtils
import com.rentarel.model.ResponseData
import com.rentarel.strings.StringDecoder
import com.rentarel.tracking.Analytics

/** Creates the [PromptManager] instance. */
internal object DialogHelperFactory : () -> PromptManager {
    override fun invoke() = PromptManager()
}

/** Hands the dialog to an optional callback. */
internal class DialogOpenAction(private val callback: ((AdDialog) -> Unit)?) : (AdDialog) -> Unit {
    override fun invoke(dialog: AdDialog) {
        callback?.invoke(dialog)
    }
}

/** Forwards ad events to optional actions; a closed ad also resets the counter. */
class RewardAdListener internal constructor(
    private val showAction: (() -> Unit)?,
    private val clickAction: (() -> Unit)?,
    private val closeAction: (() -> Unit)?,
    private val manager: PromptManager,
    private val failAction: (() -> Unit)?
) : AdListener {

    override fun onShown(session: AdSession) {
        showAction?.invoke()
    }

    override fun onClosed(session: AdSession) {
        closeAction?.invoke()
        manager.resetCounterOf()
    }

    override fun onClicked(session: AdSession) {
        clickAction?.invoke()
    }

    override fun onFailed(session: AdSession) {
        failAction?.invoke()
    }
}

/** Logs the state text under the logger's tag. */
internal object StateLogger : (String) -> Unit {
    override fun invoke(text: String) {
        EventLogger.e(StringDecoder.decode("", ""), text)
    }
}

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}

internal class AdShownAction(private val dialog: AdDialog) : () -> Unit {
    override fun invoke() {
        dialog.onAdShown()
    }
}

internal class AdClickedAction(private val dialog: AdDialog) : () -> Unit {
    override fun invoke() {
        dialog.onAdClicked()
    }
}

internal class DismissAdDialogAction(private val dialog: AdDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

/** Starts the ad request for the given session, wiring the dialog's actions. */
internal class LaunchAdRequestAction(
    private val manager: PromptManager,
    private val dialog: AdDialog
) : (AdSession) -> Unit {
    override fun invoke(session: AdSession) {
        manager.launchRequest(
            StringDecoder.decode("", ""), "", session.money, session.cost, 0, 0,
            session.adId, AdShownAction(dialog), AdClickedAction(dialog),
            onCloseAction = DismissAdDialogAction(dialog)
        )
    }
}

internal class ShowDialogProgressAction(private val dialog: AdDialog) : () -> Unit {
    override fun invoke() {
        dialog.showProgress()
    }
}

internal class HideDialogProgressAction(private val dialog: AdDialog) : () -> Unit {
    override fun invoke() {
        dialog.hideProgress()
    }
}

internal object NoOpShowAction : () -> Unit {
    override fun invoke() {}
}

/** Hands the dialog to an optional callback. */
internal class DialogConfirmAction(private val callback: ((AdDialog) -> Unit)?) : (AdDialog) -> Unit {
    override fun invoke(dialog: AdDialog) {
        callback?.invoke(dialog)
    }
}

internal object NoOpClickAction : () -> Unit {
    override fun invoke() {}
}

internal class VerifyAdShownAction(private val dialog: VerifyDialog) : () -> Unit {
    override fun invoke() {
        dialog.onAdShown()
    }
}

internal class VerifyAdClickedAction(private val dialog: VerifyDialog) : () -> Unit {
    override fun invoke() {
        dialog.onAdClicked()
    }
}

/** Logs the state text under the logger's tag. */
internal object VerifyStateLogger : (String) -> Unit {
    override fun invoke(text: String) {
        EventLogger.e(StringDecoder.decode("", ""), text)
    }
}

/** Closes the verify dialog once the response carries code 104. */
internal class VerifyResultHandler(
    private val manager: PromptManager,
    private val dialog: VerifyDialog
) : (String) -> Unit {
    override fun invoke(response: String) {
        // An unparsable code counts as -1
        val code: Int? = try {
            ResponseParser.parseCode(response)?.toInt()
        } catch (e: Exception) {
            -1
        }
        if (code == 104) {
            manager.provideStateTextTo(VerifyStateLogger)
            EventLogger.flush()
            dialog.dismiss()
        }
    }
}

internal class DismissVerifyDialogAction(private val dialog: VerifyDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

internal object NoOpCloseAction : () -> Unit {
    override fun invoke() {}
}

/** Hands the dialog to an optional callback, then refreshes the startup state. */
internal class DialogCloseAction(private val callback: ((AdDialog) -> Unit)?) : (AdDialog) -> Unit {
    override fun invoke(dialog: AdDialog) {
        callback?.invoke(dialog)
        StartupManager.refresh()
    }
}

internal class ProgressDoneAction(private val data: ResponseData) : () -> Unit {
    override fun invoke() {
        if (data.reportFlag == 1) {
            Analytics.reportCompletion()
        }
    }
}

class TaskRequestCallback internal constructor(
    private val onComplete: (() -> Unit)?,
    private val onSuccessAction: (() -> Unit)?,
    private val manager: PromptManager,
    private val onError: ((String) -> Unit)?
) : RequestCallback {

    override fun onSuccess(data: ResponseData) {
        super.onSuccess(data)
        onComplete?.invoke()
        onSuccessAction?.invoke()
        manager.updateSessionId(data.sessionId)
        if (data.type.equals(StringDecoder.decode("", ""))) {
            if (data.mode != 1) {
                manager.showProgressOf(
                    data.progress, data.title, data.message, data.duration,
                    ProgressDoneAction(data)
                )
            } else {
                manager.retryWithDataOf(data)
            }
        }
    }

    override fun onFail(error: String?) {
        super.onFail(error)
        onComplete?.invoke()
        if (error != null) {
            val callback = onError
            if (!ResponseParser.isSilentError(error)) {
                ToastUtils.showShort(R.string.request_failed)
            }
            callback?.invoke(error)
        } else {
            ToastUtils.showShort(R.string.request_failed)
        }
    }
}

/** Records the reward once the ad grants it and resets the counter when the ad closes. */
class RewardImpressionListener internal constructor(
    private val isDouble: Boolean,
    private val manager: PromptManager,
    private val onRewarded: ((AdSession) -> Unit)?
) : AdImpressionListener {

    override fun onLoaded(session: AdSession) {
    }

    override fun onShown(session: AdSession) {
    }

    override fun onClosed(session: AdSession) {
        manager.resetCounterOf()
    }

    override fun onRewarded(session: AdSession) {
        if (session.isRewarded) {
            val tracker = RewardTracker
            tracker.record(isDouble)
            if (manager.state is PromptState.Playing) {
                tracker.flush()
            }
            onRewarded?.invoke(session)
        }
    }

    override fun onFailed(session: AdSession) {
    }
}

/** Logs the value together with the count as JSON, then continues. */
internal class ReportThenContinueAction(
    private val count: Int,
    private val next: () -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        EventLogger.e(
            StringDecoder.decode("", ""),
            JsonUtils.toJson(
                mapOf(
                    StringDecoder.decode("", "") to value,
                    StringDecoder.decode("", "") to count
                )
            )
        )
        next()
    }
}

internal class DialogForwardAction(private val callback: (AdDialog) -> Unit) : (AdDialog) -> Unit {
    override fun invoke(dialog: AdDialog) {
        callback(dialog)
    }
}

internal class TaggedDialogAction(private val callback: (AdDialog, String) -> Unit) : (AdDialog) -> Unit {
    override fun invoke(dialog: AdDialog) {
        callback(dialog, StringDecoder.decode("", ""))
    }
}

internal class RetryAdShownAction(private val dialog: AdDialog) : () -> Unit {
    override fun invoke() {
        dialog.onAdShown()
    }
}
