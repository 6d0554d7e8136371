/*
 * A one-argument function that hands the closed dialog to a required listener and, unlike
 * LevelCloseAdapter, clears no session.
 */
package com.rentarel.analytics

import com.rentarel.dialog.ChoiceDialog
import kotlin.jvm.internal.Lambda

internal class LevelDoubleCloseAdapter(
    private val listener: Function1<ChoiceDialog, Unit>
) : Lambda<Unit>(1), Function1<ChoiceDialog, Unit> {
    fun accept(dialogInstance: ChoiceDialog) {
        listener.invoke(dialogInstance)
    }
    override fun invoke(p1: ChoiceDialog): Unit {
        accept(p1)
    }
}
