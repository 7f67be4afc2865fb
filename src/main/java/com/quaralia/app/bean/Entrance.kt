package com.quaralia.app.bean

import android.text.TextUtils

/**
 * Something the user can open: an H5 page, a mini app (EPTH5) or an Android page.
 */
interface Entrance {
    val guid: String

    fun getEntranceType(): String

    fun getH5Entrance(): String

    fun getEPH5Entrance(): String

    fun getAndroidEntrance(): String

    fun hasAndroidEntrance(): Boolean = !TextUtils.isEmpty(getAndroidEntrance())

    fun hasEPH5Entrance(): Boolean = !TextUtils.isEmpty(getEPH5Entrance())
}
