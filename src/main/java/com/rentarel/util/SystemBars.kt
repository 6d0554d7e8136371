/*
 * Gives dialog windows a transparent status bar with light or dark icons, and sets their dim
 * amount.
 */
package com.rentarel.util

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window

/**
 * Status and navigation bar styling for dialog windows.
 */
object SystemBars {

    @Suppress("DEPRECATION")
    fun setLightMode(window: Window, light: Boolean) {
        window.statusBarColor = Color.TRANSPARENT
        val flags = window.decorView.systemUiVisibility
        // The light-status-bar flag exists from API 23 (M); below that, or when light is false,
        // the flag is cleared and the other flags are kept.
        window.decorView.systemUiVisibility = if (light && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun setup(dialog: Dialog, dimAmount: Float) {
        dialog.window?.let {
            // setup always turns light mode off, which gives light icons.
            setLightMode(it, false)
            it.setDimAmount(dimAmount)
        }
    }
}
