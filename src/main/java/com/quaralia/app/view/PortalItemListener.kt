/*
 * Handles clicks in the portal drawer. A header click toggles its section. An item click looks up
 * a role for the item's title and stores it, then logs in again through the fragment's
 * portalManager with extra parameters chosen by login_type. Finally it lets the fragment select
 * the item. Section state changes are ignored and no click is intercepted.
 */
package com.quaralia.app.view

import android.text.TextUtils
import com.quaralia.app.adapter.MainDrawerItemAdapter
import com.quaralia.app.bean.MainDrawerHeaderBean
import com.quaralia.app.bean.MainDrawerItemBean
import com.google.gson.JsonObject
import core.config.AppConfig
import modules.widget.ui.list.section.Section
import com.expandable.list.widget.section.ExpandableAdapter
import org.json.JSONObject

class PortalItemListener(
    private val adapter: MainDrawerItemAdapter,
    private val fragment: ChangePortalFragment,
    private val key: String
) : ExpandableAdapter.Listener<MainDrawerHeaderBean, MainDrawerItemBean> {
    override fun onItemClick(holder: ExpandableAdapter.ViewHolder, position: Int) {
        if (holder is MainDrawerItemAdapter.HeaderViewHolder) {
            adapter.toggleSection(holder.adapterPosition, false)
        } else {
            // May be null; the title comparison then never matches and both values stay empty.
            val sectionItem: MainDrawerItemBean? =
                adapter.getItemBySectionMappedPosition(position)
            val strRole = AppConfig.getString("portal_role_relation")
            var ring = ""
            var roleName = ""
            // portal_role_relation is a JSON object keyed by portal title, and the first key equal
            // to the item's title becomes roleName with its value as ring. For example, {"X":"2"}
            // with title X gives roleName X and ring 2. Malformed JSON makes the JSONObject
            // constructor throw.
            if (!TextUtils.isEmpty(strRole)) {
                val jsonPare = JSONObject(strRole)
                for (key in jsonPare.keys()) {
                    if (TextUtils.equals(sectionItem?.title, key)) {
                        roleName = key
                        ring = jsonPare.getString(key)
                        break
                    }
                }
            }
            // Written even when nothing matched, so empty strings replace the previous values.
            AppConfig.setConfigValue("danwei_type", ring)
            AppConfig.setConfigValue("limitrole_name", roleName)
            val loginType = AppConfig.getString("login_type")
            // Each branch sends extvalue as the JSON text of param, such as {"danweitype":"2"} for
            // type 0. Types 1 to 3 add a loadtype, and type 2 also adds the stored face picture.
            // Any other login_type skips login but still selects the item.
            if (TextUtils.equals(loginType, "0")) {
                val param = JsonObject()
                param.addProperty("danweitype", ring)
                val extData: HashMap<String, String> = HashMap()
                extData["extvalue"] = param.toString()
                // Throws if portalManager is unset.
                fragment.portalManager!!.login(AppConfig.getString("login_id"),AppConfig.getString("Login_pwd"), extData,roleName)
            } else if (TextUtils.equals(loginType, "1")) {
                val userId = AppConfig.getString("login_id")
                val password = AppConfig.getString("Login_pwd")
                val param = JsonObject()
                param.addProperty("loadtype", "30")
                param.addProperty("verificationcode", password)
                param.addProperty("danweitype", ring)
                val extData: HashMap<String, String> = HashMap()
                extData["extvalue"] = param.toString()
                fragment.portalManager!!.login(userId,password, extData,roleName)
            } else if (TextUtils.equals(loginType, "2")) {
                val userId = AppConfig.getString("login_id")
                val password = AppConfig.getString("login_id")
                val param = JsonObject()
                param.addProperty("loadtype", "99")
                param.addProperty("picture", AppConfig.getString("Login_face_picture"))
                param.addProperty("danweitype", ring)
                val extData: HashMap<String, String> = HashMap()
                extData["extvalue"] = param.toString()
                fragment.portalManager!!.login(userId,password, extData,roleName)
            } else if (TextUtils.equals(loginType, "3")) {
                val userId = AppConfig.getString("login_id")
                val password = AppConfig.getString("login_id")
                val param = JsonObject()
                param.addProperty("loadtype", "333")
                param.addProperty("danweitype", ring)
                val extData: HashMap<String, String> = HashMap()
                extData["extvalue"] = param.toString()
                fragment.portalManager!!.login(userId,password, extData,roleName)
            }
            // Called after login is requested, whatever login_type was.
            fragment.selectItem(sectionItem, key)
        }
    }
    override fun onSectionStateChanged(
        section: Section<MainDrawerHeaderBean, MainDrawerItemBean>,
        isExpanded: Boolean
    ) {
        return
    }
    /**
     * Always false, so no click is intercepted.
     */
    override fun shouldInterceptClick(holder: ExpandableAdapter.ViewHolder, position: Int): Boolean {
        val isHeader = holder is MainDrawerItemAdapter.HeaderViewHolder
        return false
    }
}
