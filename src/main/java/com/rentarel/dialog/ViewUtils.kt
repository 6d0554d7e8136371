/*
 * Formats a count of seconds as hours, minutes and seconds, and builds a pulsing animation for an
 * image view. Both public functions only delegate to private helpers.
 */
package com.rentarel.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.ImageView

import com.rentarel.strings.StringDecoder

/** Utility helpers (time formatter, pulse animator). */
object ViewUtils {
    private val placeholderText = StringDecoder.decode("", "")
    /** Formats a number of seconds as hours, minutes and seconds. */
    fun formatSeconds(seconds: Int): String {
        return formatTime(seconds)
    }

    /** Creates a pulse animator for the supplied image view. */
    fun createPulseAnimator(view: ImageView): Animator {
        return buildPulseAnimator(view)
    }

    /**
     * With 3725 this gives 1 hour, 2 minutes and 5 seconds. Hours are not wrapped at 24, and
     * negative input gives negative parts because Kotlin division truncates toward zero.
     */
    private fun formatTime(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return String.format(
            StringDecoder.decode("", ""),
            hours,
            minutes,
            secs
        )
    }

    /**
     * Two float animators on the named properties run together, each going from 0.8 to 0.4 over
     * 1000 ms and reversing without end; the caller must start the returned set and cancel it to
     * stop it.
     */
    private fun buildPulseAnimator(view: ImageView): Animator {
        fun createPropertyAnimator(property: String): ObjectAnimator =
            ObjectAnimator.ofFloat(view, property, 0.8f, 0.4f).apply {
                duration = 1000
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
            }

        val firstAnimator = createPropertyAnimator(StringDecoder.decode("", ""))
        val secondAnimator = createPropertyAnimator(StringDecoder.decode("", ""))

        return AnimatorSet().apply {
            playTogether(firstAnimator, secondAnimator)
        }
    }
}
