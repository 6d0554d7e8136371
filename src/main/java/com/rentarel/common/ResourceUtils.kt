/*
 * Reads dimensions, strings, colours and drawables through the application instance that Utils
 * holds, looking up the resources again on each call. dpToPx and dp are plain aliases of dp2px,
 * and drawable is an alias of getDrawable.
 */
package com.rentarel.common

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

/**
 * Sizes, texts, colours and drawables from the app's resources.
 */
object ResourceUtils {

    private val resources get() = Utils.getApp().resources

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus
     * 0.5 gives 8.0, so 8 px instead of a truncated 7.
     */
    fun dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    fun dpToPx(dp: Int): Int = dp2px(dp)

    fun dp(dp: Int): Int = dp2px(dp)

    fun getString(id: Int): String = resources.getString(id)

    fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(Utils.getApp(), id)

    fun drawable(id: Int): Drawable? = getDrawable(id)

    fun getColor(id: Int): Int = ContextCompat.getColor(Utils.getApp(), id)

    fun getQuantityString(id: Int, quantity: Int, vararg args: Any): String =
        resources.getQuantityString(id, quantity, *args)

    fun setTextSizeSp(view: TextView, sp: Int) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
    }
}
