/*
 * A no-argument callback that shows its ChoiceDialog's banner; the state A reward request passes
 * it as onStart.
 */
package com.rentarel.analytics

import com.rentarel.dialog.ChoiceDialog
import kotlin.jvm.internal.Lambda

internal class StateAShowBannerAction(
    private val dialog: ChoiceDialog
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        dialog.showBanner()
    }
}
