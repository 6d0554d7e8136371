/*
 * Opens the app's store page through an ACTION_VIEW intent started from the current activity.
 */
package com.rentarel.rate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.rentarel.dialogs.EventLogger
import com.rentarel.strings.StringDecoder

object RatePrompt {

    /** Asks the user to rate the app: opens the app's page in the store. */
    fun show() {
        val activity = EventLogger.getActivity()
        // The store link is the decoded prefix followed by the package name.
        val uri = Uri.parse(StringDecoder.decode("", "") + activity.packageName)
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // When no app can open the link, the error is logged and nothing is shown.
            e.printStackTrace()
        }
    }
}
