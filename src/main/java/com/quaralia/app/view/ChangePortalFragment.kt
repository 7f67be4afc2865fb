/*
 * Shows a drawer panel that lists the portals from portalManager.getPortals(), with one section
 * per top-level portal and its children as items. refreshPortals rebuilds the sections. The first
 * call for a view builds the adapter and reselects the portal saved in AppConfig under a per-login
 * key; later calls only swap the data. selectItem marks one item, saves its portalguid and hides
 * the drawer. setDrawerVisible animates the panel and reports each change to visibilityListener.
 */
package com.quaralia.app.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaralia.app.adapter.MainDrawerItemAdapter
import com.quaralia.app.bean.MainDrawerHeaderBean
import com.quaralia.app.bean.MainDrawerItemBean
import modules.frame.app.databinding.ChangePortalBinding
import app.contract.PortalContract
import core.config.AppConfig
import modules.frame.core.user.info.CommonInfo
import modules.widget.ui.list.section.Section

class ChangePortalFragment : Fragment() {

    interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }
    /**
     * The setter is renamed on the JVM so it does not clash with setDrawerVisible(Boolean). The
     * value is the last requested state, reapplied in onViewCreated and checked again when the
     * hide animation ends.
     */
    @set:JvmName("updateDrawerVisible") var drawerVisible = true

    /**
     * Null until refreshPortals runs; clearSelection and selectInitialPortal walk this list.
     */
    private var sections: List<Section<MainDrawerHeaderBean, MainDrawerItemBean>>? = null
    var adapter: MainDrawerItemAdapter? = null

    var binding: ChangePortalBinding? = null

    /**
     * Reads getPortals() again and turns the children of the portal at position into items
     * carrying portalname as title and portalguid. For example, a portal with three children
     * yields its name as header and three items. With no data the section is empty.
     */
    private fun createSection(header: String, isTask: Boolean, position: Int): Section<MainDrawerHeaderBean, MainDrawerItemBean> {
        val headerBean = MainDrawerHeaderBean()
        val list: MutableList<MainDrawerItemBean> = ArrayList()
        val data = portalManager?.getPortals()

        if (data != null) {
            val childrenBeans = data[position].children

            headerBean.title = header

            for (i in childrenBeans.indices) {
                val sectionItem = MainDrawerItemBean()
                sectionItem.title = childrenBeans[i].portalname
                sectionItem.portalguid = childrenBeans[i].portalguid
                list.add(sectionItem)
            }
        }


        return Section(headerBean, list, isTask)
    }

    /**
     * One section per top-level portal, in list order; the list is empty when portalManager or its
     * portals are null.
     */
    private fun buildSections(): List<Section<MainDrawerHeaderBean, MainDrawerItemBean>> {
        val sections: MutableList<Section<MainDrawerHeaderBean, MainDrawerItemBean>> = ArrayList()

        val data = portalManager?.getPortals()
        if (data != null) {

            for (i in data.indices) {
                sections.add(createSection(data[i].portalname, false, i))
            }
        }

        return sections
    }

    private fun initDrawerPortalData() {
        // The key depends on the login ID, so loginid abc gives showing_protalguid_abc and each
        // account keeps its own last portal.
        val key = "showing_protalguid_" + CommonInfo.getInstance().loginInfo.optString("loginid")
        val adapter = MainDrawerItemAdapter().apply {
            setSections(sections)
            // The listener gets this adapter, the fragment and the same key, so a clicked item is
            // saved where selectInitialPortal looks.
            setListener(PortalItemListener(this, this@ChangePortalFragment, key))
        }
        this.adapter = adapter
        binding?.sectionLayout?.apply {
            setAdapter(adapter, false)
            setLayoutManager(object : LinearLayoutManager(context) {
                override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                    return RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            })
            val recyclerView = recyclerView
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            recyclerView.setHasFixedSize(true)
        }

        // Runs after the adapter is stored, so the notifyDataSetChanged in selectItem reaches it.
        selectInitialPortal(key)
    }

    /**
     * 将选中的门户交给 portalManager 处理
     */
    private fun savePortalSelection(sectionItem: MainDrawerItemBean) {
        portalManager?.setPortalGuid(sectionItem.portalguid)
    }

    /**
     * Clears every item's flag, marks the given item, stores its guid and refreshes the list; a
     * null item is only cleared and refreshed. The drawer hides in both cases, including the
     * automatic pick at start-up.
     */
    fun selectItem(sectionItem: MainDrawerItemBean?, key: String) {
        clearSelection(sections)
        if (sectionItem != null) {
            sectionItem.isSelected = true
            AppConfig.setConfigValue(key, sectionItem.portalguid)
            savePortalSelection(sectionItem)
        }
        adapter?.notifyDataSetChanged()

        setDrawerVisible(false)
    }

    private fun clearSelection(sections: List<Section<MainDrawerHeaderBean, MainDrawerItemBean>>?) {
        if (sections != null) {
            for (section in sections) {
                val size = section.getItemCount()
                for (j in 0 until size) {
                    val item = section.getItemAt(j)
                    item.isSelected = false
                }
            }
        }
    }

    var portalManager: PortalContract? = null

    var visibilityListener: VisibilityListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ChangePortalBinding.inflate(inflater, container, false);
        // The binding exists only from here on, and other methods go through binding?, so UI
        // changes asked for earlier have no visible effect.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.closeButton?.setOnClickListener() {
            setDrawerVisible(false)
        }
        // Applies the stored state, so a visibility chosen before the view existed takes effect
        // now.
        setDrawerVisible(drawerVisible)
        portalManager?.showPortals()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the adapter dropped, the next refreshPortals on a new view builds a fresh adapter
        // and selects a portal again.
        adapter = null
    }

    fun setDrawerVisible(visible: Boolean) {
        drawerVisible = visible
        visibilityListener?.onVisibilityChanged(visible)
        if (visible) {
            // Animate in
            binding?.panel?.let { panel ->
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(panel, "alpha", 0f, 0.7f, 1f),
                        ObjectAnimator.ofFloat(panel, "translationY", -100f, 0f)
                    )
                    duration = 200L
                }.start()
            }
            // The root shows at once while the panel fades in and slides down 100 px into place
            // over 200 ms.
            binding?.root?.visibility = View.VISIBLE

        } else {
            // Animate out
            binding?.panel?.let { panel ->
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(panel, "alpha", 1f, 0.7f, 0f),
                        ObjectAnimator.ofFloat(panel, "translationY", 0f, -100f)
                    )
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // Hides only if no show request came during the 200 ms fade, so a
                            // quick reopen is not undone; INVISIBLE keeps the layout space.
                            if (!drawerVisible) {
                                binding?.root?.visibility = View.INVISIBLE
                            }
                        }
                    })
                    duration = 200L
                }.start()
            }
        }
    }

    /**
     * Prefers the item whose portalguid equals the saved value. Failing that, it picks the first
     * item of the first non-empty section, so sections [empty, [A, B]] select A. When every
     * section is empty, nothing is selected.
     */
    private fun selectInitialPortal(key: String) {
        if (sections != null) {
            val portalguid = AppConfig.getString(key)
            for (section in sections!!) {
                val size = section.getItemCount()
                for (j in 0 until size) {
                    val itemBean = section.getItemAt(j)
                    if (TextUtils.equals(portalguid, itemBean.portalguid)) {
                        selectItem(itemBean, key)
                        return
                    }
                }
            }
            if (!sections!!.isEmpty()) {
                for (i in sections!!.indices) {
                    val section = sections!![i]
                    if (section.getItemCount() > 0) {

                        val selectedItem = section.getItemAt(0)
                        selectItem(selectedItem, key)
                        break
                    }
                }
            }
        }
    }

    fun refreshPortals() {
        sections = buildSections()
        // The first call for each view builds the adapter and picks the initial portal. Later calls
        // hand the new sections to the existing adapter and do not reselect.
        if(adapter==null){
            initDrawerPortalData()
        }else {
            adapter?.setSections(sections)
            adapter?.notifyDataSetChanged()
        }
        // Posted so the height is measured after the list lays out its new data.
        binding?.sectionLayout?.post(DrawerHeightAdjuster(binding?.sectionLayout!!))
    }
}
