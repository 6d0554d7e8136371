/*
 * Reads strings through the application instance that Utils holds. The format-style variants all
 * delegate to getString with the format arguments, and isEmpty treats null the same as an empty
 * text.
 */
package com.rentarel.common

import com.blankj.utilcode.util.Utils

/**
 * Texts from the app's string resources.
 */
object ResourceStrings {

    fun getString(id: Int): String = Utils.getApp().getString(id)

    fun getString(id: Int, vararg args: Any?): String = Utils.getApp().getString(id, *args)

    fun formatString(id: Int, vararg args: Any?): String = getString(id, *args)

    fun format(id: Int, vararg args: Any?): String = getString(id, *args)

    fun loadString(id: Int): String = getString(id)

    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
