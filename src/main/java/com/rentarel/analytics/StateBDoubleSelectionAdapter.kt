/*
 * Adapts a two-argument callback into a one-argument callback on a ChoiceDialog. Each invocation
 * forwards the dialog, with a fixed decoded string as the second argument.
 */
package com.rentarel.analytics

import com.rentarel.dialog.ChoiceDialog
import com.rentarel.strings.StringDecoder
import kotlin.jvm.internal.Lambda

internal class StateBDoubleSelectionAdapter(
    private val callback: Function2<ChoiceDialog, String, Unit>
) : Lambda<Unit>(1), Function1<ChoiceDialog, Unit> {
    fun accept(dialogInstance: ChoiceDialog) {
        callback.invoke(dialogInstance, StringDecoder.decode("", ""))
    }
    override fun invoke(p1: ChoiceDialog): Unit {
        accept(p1)
    }
}
