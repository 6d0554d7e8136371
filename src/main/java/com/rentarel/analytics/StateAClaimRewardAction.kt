/*
 * Handles a finished ad session for state A. It passes the session's revenue, ad network and
 * session id to PromptManager.startRequest. The dialog's show-banner, hide-banner and dismiss
 * actions go in as the onStart, onComplete and onSuccess callbacks.
 */
package com.rentarel.analytics

import com.rentarel.ads.AdSession
import com.rentarel.dialog.ChoiceDialog
import com.rentarel.strings.StringDecoder
import kotlin.jvm.internal.Lambda

internal class StateAClaimRewardAction(
    private val manager: PromptManager,
    private val dialog: ChoiceDialog
) : Lambda<Unit>(1), Function1<AdSession, Unit> {
    fun acceptInfo(adSession: AdSession) {
        manager.startRequest(
            StringDecoder.decode("",""),
            "",
            adSession.revenue,
            adSession.adNetwork,
            0,
            0,
            sessionId = adSession.sessionId,
            onStart = StateAShowBannerAction(dialog),
            onComplete = StateAHideBannerAction(dialog),
            onSuccess = StateADismissAction(dialog)
        )
    }
    override fun invoke(p1: AdSession): Unit {
        acceptInfo(p1)
    }
}
