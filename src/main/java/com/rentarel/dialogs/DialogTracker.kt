/*
 * Tracks open dialogs so they can all be closed at once. addDialog puts each new dialog at the
 * front, dismissAll dismisses and clears every tracked one, and removeDialog drops a single one
 * unless dismissAll is running. All three lock on the object.
 */
package com.rentarel.dialogs

import android.app.Dialog
import com.rentarel.thread.MainDispatcher
import com.rentarel.strings.StringDecoder

object DialogTracker {
    @JvmField
    val tag: String = StringDecoder.decode("", "")

    private val dialogs = ArrayList<Dialog>()

    private var dismissing: Boolean = false

    private fun dismissSafely(dialog: Dialog) {
        dialog.dismiss()
    }

    @Synchronized
    fun addDialog(dialog: Dialog) {
        dialogs.add(0, dialog)
    }

    @Synchronized
    fun dismissAll() {
        dismissing = true

        val i = dialogs.iterator()

        while (i.hasNext()) {
            val dialog = i.next()

            if (!dialog.isShowing) {
                // dialogs that are not showing are dismissed later on the main thread
                MainDispatcher.post { dismissSafely(dialog) }
            } else {
                dialog.dismiss()
            }

            i.remove()
        }

        dismissing = false
    }

    @Synchronized
    fun removeDialog(dialog: Dialog) {
        // A removal that arrives while dismissAll is looping is skipped, so the list never changes
        // behind its iterator.
        if (!dismissing) {
            dialogs.remove(dialog)
        }
    }
}
