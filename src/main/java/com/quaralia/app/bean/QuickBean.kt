/*
 * Describes one quick-entry item: display fields plus the strings it hands to Entrance, where
 * clicktype is the entrance type and h5, minih5 and android are the three targets. isCreateGroup
 * and isScanCapture classify an item by its android value, and the companion holds one shared
 * show-more item marked by its rowguid.
 */
package com.quaralia.app.bean

import android.text.TextUtils
import com.quaralia.ui.component.scan.ScanCaptureActivity
import com.quaralia.workplatform.dzjy.ytggzy.R
import java.io.Serializable

class QuickBean : Entrance, Serializable {

    var imgurl = ""
    var iconRes = com.quaralia.arcface.R.mipmap.frm_pic_load_fail
    var name = ""
    var clicktype = ""

    var h5 = ""
    var minih5 = ""
    var android = ""

    var rowguid = ""

    var applicationguid = ""

    /**
     * Always empty, since this val keeps its initializer and nothing assigns it.
     */
    override val guid: String = ""

    override fun getEntranceType(): String {
        return clicktype
    }

    override fun getH5Entrance(): String {
        return h5
    }

    override fun getEPH5Entrance(): String {
        return minih5
    }

    override fun getAndroidEntrance(): String {
        return android
    }

    fun isCreateGroup(): Boolean{
        // Substring match: any android value that contains creatGroup counts.
        return hasAndroidEntrance()&&android.contains("creatGroup")
    }

    fun isScanCapture(): Boolean{
        // Needs the android value to equal the activity's fully qualified class name exactly.
        return hasAndroidEntrance()&&TextUtils.equals(android,ScanCaptureActivity::class.java.name)
    }

    override fun toString(): String {
        return "QuickBean(imgurl='$imgurl', iconRes=$iconRes, name='$name', clicktype='$clicktype', h5='$h5', minih5='$minih5', android='$android', rowguid='$rowguid', applicationguid='$applicationguid', guid='$guid')"
    }


    companion object{
        const val SHOW_MORE_GUID = "show_more"

        /**
         * One instance shared by every caller; tell it apart by rowguid equal to SHOW_MORE_GUID.
         */
        @JvmStatic
        val SHOW_MORE_BEAN = QuickBean().apply {
            rowguid = SHOW_MORE_GUID
            name = "更多"
            iconRes = R.mipmap.img_more_add
        }
    }
}
