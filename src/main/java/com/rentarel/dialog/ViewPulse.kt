/*
 * Pulses a view's scale between 1.0 and 1.2 forever, returning the animator so the caller can
 * cancel it.
 */
package com.rentarel.dialog

import android.animation.ValueAnimator
import android.view.View

fun startPulse(view: View): ValueAnimator {
    // Each one-second pass grows to 1.2, then REVERSE shrinks back to 1.0.
    val animator = ValueAnimator.ofFloat(1.0f, 1.2f)
    animator.duration = 1000
    animator.repeatCount = ValueAnimator.INFINITE
    animator.repeatMode = ValueAnimator.REVERSE

    animator.addUpdateListener {
        val value = it.animatedValue as Float
        view.scaleX = value
        view.scaleY = value
    }
    animator.start()
    return animator
}
