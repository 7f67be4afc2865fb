/*
 * Holds a settings row's view ID, icon drawable and label; @Keep keeps it from removal by code
 * shrinking.
 */
package com.quaralia.app.bean

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.Keep

@Keep
data class SettingItemBean(
        @IdRes val viewId: Int,
        @DrawableRes val icon: Int,
        val text: String
)
