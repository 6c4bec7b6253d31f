/*
 * Gives the app's display name by passing the call on to utilcode's AppUtils.
 */
package com.mc.newslib.util

import com.blankj.utilcode.util.AppUtils

object SystemUtils {
    fun getAppName(): String = AppUtils.getAppName()
}
