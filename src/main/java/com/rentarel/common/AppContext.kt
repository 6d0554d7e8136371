/*
 * Gives code access to the Application instance held by the utilcode Utils helper.
 */
package com.rentarel.common

import android.app.Application
import com.blankj.utilcode.util.Utils

internal object AppContext {

    fun getApplication(): Application {
        return Utils.getApp()
    }
}
