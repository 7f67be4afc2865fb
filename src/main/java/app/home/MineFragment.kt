/*
 * Builds a drawer panel showing the signed-in user's header (name, ou, avatar), a collapsible list
 * of the user's ou entries, a settings list and an optional logout button. onActivityCreated
 * inflates the binding, registers with EventBus, reads the show_logout argument, creates a
 * SettingsPresenter and runs initView before presenter.start. That order means presenter callbacks
 * such as showUserInfo, showSettingData and refreshUserOu find the views already wired. Header and
 * settings-row clicks funnel into onClick, which routes by view id. Bus events delivered on the
 * main thread resync the header, the dropdown highlight and the status bar style from UserSession.
 */
package app.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SettingItemAdapter
import com.quaralia.app.bean.SettingItemBean
import im.bridge.CcimBridge
import core.config.AppConfig
import platform.mobile.core.application.AppContext
import core.event.EventMessage
import com.quaralia.app.mini.MiniAppUtil
import core.net.ResponseCallback
import core.util.common.ColorUtils
import core.util.common.UserSession
import base.util.image.AvatarBinder
import com.quaralia.app.view.AboutActivity
import com.quaralia.app.view.ChatDeviceFragment
import com.quaralia.app.view.FileManageActivity
import com.quaralia.app.view.SecuritySettingActivity
import com.quaralia.pagerouter.core.PageRouter
import ui.view.listener.OnItemChildClickListener
import ui.widget.dialog.DialogUtil
import com.quaralia.workplatform.dzjy.ytggzy.R
import com.google.gson.JsonObject
import app.databinding.MineBinding
import app.databinding.MineOuItemBinding
import com.platform.app.contract.MinePresenter
import app.main.MineView
import app.message.presenter.SettingsPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : HomeFragment(), MineView {
    /**
     * Controls whether the logout button is shown and is forwarded to the system-setting page.
     * onActivityCreated overwrites it only when the show_logout argument is present, so a value
     * set before then survives a missing argument.
     */
    @JvmField
    var showLogout: Boolean = false
    /**
     * Null until onActivityCreated inflates the layout. Every view access in this class goes
     * through a null check or let, so callbacks that arrive before inflation do nothing.
     */
    var binding: MineBinding? = null
    var presenter: MinePresenter? = null
    /**
     * Filled from the AppConfig key ejs_isCenter in initView. The value "1" both shows the card
     * icon and lets header taps open the personal-info page; any other value disables both.
     */
    var isCenter: String = ""

    /**
     * Keeps the inflated row binding so onBindViewHolder can reach the name text and check mark
     * directly.
     */
    class OuViewHolder(val binding: MineOuItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * AvatarBinder gets both the image view and the text view together with the display name and
     * avatar value, so the header can be drawn from either.
     */
    override fun showUserInfo(
        displayName: String?,
        ou: String?,
        avatar: String?
    ) {
        binding?.let {
            it.tvDisplayname.text = displayName
            it.tvOu.text = ou
            AvatarBinder.bind(it.ivHead, it.tvHead, displayName, avatar)
        }
    }

    /**
     * The dropdown frame starts hidden on each call. With a null list or fewer than two entries
     * there is nothing to switch to, so the arrow is hidden and the ou text stops being clickable.
     * For example, one entry leaves the header static, while two entries attach the toggle to both
     * arrow and text and build a new adapter over the list.
     */
    override fun showSettingData(ouList: List<Map<String, String>>?) {
        binding?.let {
            it.flOuList.visibility = View.INVISIBLE
            if (ouList == null || ouList.size < 2) {
                it.ivShowOus.visibility = View.INVISIBLE
                it.tvOu.isClickable = false
            } else {
                it.ivShowOus.visibility = View.VISIBLE
                it.ivShowOus.setOnClickListener(this::onClick)
                it.tvOu.setOnClickListener(this::onClick)
                it.rvOus.layoutManager = LinearLayoutManager(context)
                // The anonymous adapter captures this ouList. A different list therefore needs
                // another showSettingData call, whereas notifyDataSetChanged only rebinds the same
                // entries.
                it.rvOus.adapter = object : RecyclerView.Adapter<OuViewHolder>() {
                    override fun getItemCount(): Int {
                        return ouList.size
                    }

                    // the view type is the position, so each row's click handler knows its index
                    override fun getItemViewType(position: Int): Int {
                        return position;
                    }

                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): OuViewHolder {
                        // Inflating with the parent but attachToRoot false gives the row
                        // RecyclerView layout params without adding it to the parent here.
                        val binding = MineOuItemBinding.inflate(
                            this@MineFragment.getLayoutInflater(),
                            parent,
                            false
                        )
                        // Because viewType equals the position, this listener sends that row's
                        // index to updateSetting and then collapses the dropdown. Holders are
                        // never reused across positions, since each position is its own view type.
                        binding.root.setOnClickListener {
                            presenter?.updateSetting(viewType)
                            toggleOuList()
                        }
                        return OuViewHolder(binding)
                    }

                    override fun onBindViewHolder(
                        holder: OuViewHolder,
                        position: Int
                    ) {
                        // The row whose ouguid matches the session's current ouguid is painted
                        // blue with a check mark. Every other row gets the grey colour and a
                        // hidden check, and both branches set both properties so that a rebind
                        // after refreshUserOu moves the highlight cleanly.
                        val data = ouList[position]
                        holder.binding.tvOuname.text = data["ouname"]
                        if (TextUtils.equals(
                                data["ouguid"],
                                UserSession.getInstance().getUserInfo().optString("ouguid")
                            )
                        ) {
                            holder.binding.tvOuname.setTextColor(Color.parseColor("#1C58E6"))
                            holder.binding.ivCheck.visibility = View.VISIBLE
                        } else {
                            holder.binding.tvOuname.setTextColor(
                                ContextCompat.getColor(
                                    holder.binding.tvOuname.getContext(),
                                    R.color.grey_2E3034
                                )
                            )
                            holder.binding.ivCheck.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the session's current ouname into the header and rebinds every dropdown row so the
     * highlight follows the newly selected ouguid.
     */
    override fun refreshUserOu() {
        var ou = UserSession.getInstance().userInfo.optString("ouname");
        binding?.let {
            it.tvOu.setText(ou)
            it.rvOus.getAdapter()?.notifyDataSetChanged()
        }
    }

    /**
     * The visibility of flOuList is the open/closed state. Closing fades rvOus from 1 through 0.7
     * to 0 while sliding it up 100 px over 200 ms, and hides the frame only when that animation
     * ends. Opening does the reverse. The arrow sits at 180 degrees while open and at 0 while
     * closed.
     */
    fun toggleOuList() {
        binding?.let { binding ->
            if (binding.flOuList.visibility == View.VISIBLE) {
                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(
                        binding.rvOus,
                        "alpha",
                        1f,
                        0.7f,
                        0f
                    ),
                    ObjectAnimator.ofFloat(
                        binding.rvOus,
                        "translationY",
                        0f,
                        -100f
                    )
                )
                // Hiding the frame only in onAnimationEnd keeps it visible for the whole 200 ms
                // fade-out.
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        binding.flOuList.visibility = View.INVISIBLE
                    }
                })
                set.setDuration(200).start();
                binding.ivShowOus.rotation = 0f
            } else {
                // The frame is made visible before the fade-in starts, otherwise the animation
                // would run on a hidden view.
                binding.flOuList.visibility = View.VISIBLE;
                binding.ivShowOus.rotation = 180f
                val set = AnimatorSet();
                set.playTogether(
                    ObjectAnimator.ofFloat(
                        binding.rvOus,
                        "alpha",
                        0f,
                        0.7f,
                        1f
                    ),
                    ObjectAnimator.ofFloat(
                        binding.rvOus,
                        "translationY",
                        -100f,
                        0f
                    )
                );
                set.setDuration(200).start();
            }
        }
    }

    /**
     * The nav bar is hidden even when the binding is absent; everything after the early return
     * needs the inflated views.
     */
    override fun initView() {
        pageControl?.getNavBar()?.hide()

        var binding = binding ?: return
        binding.tvHead.setOnClickListener(this::onClick)
        binding.ivHead.setOnClickListener(this::onClick)
        binding.tvDisplayname.setOnClickListener(this::onClick)
        binding.ivCard.setOnClickListener(this::onClick)
        binding.flOuList.setOnClickListener(this::onClick)

        if (showLogout) {
            binding.btnLogout.visibility = View.VISIBLE
            binding.btnLogout.setOnClickListener(this::onClick)
        } else {
            binding.btnLogout.visibility = View.GONE
        }

        // An empty config value only shows a toast and leaves ivCard with its inflated visibility.
        // "1" shows the icon, and any other value removes it with GONE.
        isCenter = AppConfig.getString("ejs_isCenter")

        if (TextUtils.equals(isCenter, "")) {
            pageControl.showToast("未获取到isCenter")
        } else {
            if (TextUtils.equals(isCenter, "1")) {
                binding.ivCard.visibility = View.VISIBLE;
            } else {
                binding.ivCard.visibility = View.GONE;
            }
        }

        // Setting rows come from presenter.getSettings, or an empty list when no presenter is set.
        // Child clicks are forwarded to onClick, so a row view only acts if its id matches one of
        // the setting_item branches there.
        binding.rvSettingItem.layoutManager = LinearLayoutManager(context)
        var list: List<SettingItemBean> = presenter?.getSettings() ?: emptyList()
        val settingItemAdapter = SettingItemAdapter(list)
        binding.rvSettingItem.adapter = settingItemAdapter
        settingItemAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemClick(
                adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?,
                view: View?,
                position: Int
            ) {
                if (view != null) {
                    onClick(view)
                }
            }
        })

    }

    /**
     * Ids with no branch fall through silently. Each navigation branch closes the drawer
     * afterwards when drawerParent is set, whereas toggling the ou list and opening the logout
     * dialog leave it open.
     */
    fun onClick(view: View) {
        when (view.id) {
            com.quaralia.arcface.R.id.iv_head, com.quaralia.arcface.R.id.tv_head, R.id.tv_displayname -> {
                // Header taps navigate only when isCenter is "1", the same rule that decides
                // whether the card icon is visible.
                if (TextUtils.equals(isCenter, "1")) {
                    PageRouter.getsInstance().build("/activity/personalinfo")
                        .withTransition(
                            com.quaralia.arcface.R.anim.frm_slide_in_from_right,
                            com.quaralia.arcface.R.anim.frm_slide_out_to_right
                        )
                        .navigation(activity)
                    drawerParent?.closeDrawer()
                }
            }

            R.id.setting_item_file -> {
                FileManageActivity.go(pageControl.getContext())
                drawerParent?.closeDrawer()
            }

            R.id.setting_item_device -> {
                ChatDeviceFragment.go(pageControl)
                drawerParent?.closeDrawer()
            }

            R.id.fl_ou_list, R.id.iv_show_ous, R.id.tv_ou -> {
                toggleOuList()
            }

            R.id.setting_item_setting -> {
                // Passes on the same show_logout flag this fragment received, so the setting page
                // gets the same choice.
                PageRouter.getsInstance().build("/activity/systemsetting")
                    .withTransition(
                        com.quaralia.arcface.R.anim.frm_slide_in_from_right,
                        com.quaralia.arcface.R.anim.frm_slide_out_to_right
                    )
                    .withBoolean("show_logout", showLogout)
                    .navigation(activity)
                drawerParent?.closeDrawer()
            }

            R.id.iv_card -> {
                MiniAppUtil.openMiniApp(
                    pageControl.getContext(),
                    pageControl.getResources().getString(R.string.mini_mycard),
                    false
                )
                drawerParent?.closeDrawer()
            }

            R.id.setting_item_about -> {
                AboutActivity.go(pageControl.getContext())
                drawerParent?.closeDrawer()
            }

            R.id.setting_item_feedback -> {
                MiniAppUtil.openMiniApp(
                    pageControl.getContext(),
                    pageControl.getResources().getString(R.string.mini_feedback),
                    false
                )
                drawerParent?.closeDrawer()
            }

            R.id.setting_item_safe -> {
                SecuritySettingActivity.go(pageControl.getContext())
                drawerParent?.closeDrawer()
            }

            // Logout asks for confirmation first and passes no cancel listener. If the session has
            // the push module, an unRegisterXG operation goes through CcimBridge and all
            // activities are finished in both onResponse and onFailure, so a failed unregister
            // does not stop logout. Without the module, activities are finished at once.
            R.id.btn_logout -> {
                DialogUtil.showConfirmDialog(
                    pageControl.getContext(),
                    pageControl.getContext().getString(com.quaralia.arcface.R.string.prompt),
                    pageControl.getContext().getString(R.string.user_quit),
                    { _, _ ->
                        if (UserSession.getInstance().hasModule("push")) {
                            val fields: MutableMap<String, String> =
                                java.util.HashMap()
                            fields["method"] = "unRegisterXG"
                            CcimBridge.getInstance()
                                .invoke(
                                    pageControl.getContext(),
                                    "push.provider.operation",
                                    fields,
                                    object : ResponseCallback<JsonObject?> {
                                        override fun onResponse(resultObj: JsonObject?) {
                                            AppContext.getInstance()
                                                .finishAllActivities(pageControl.getContext())
                                        }

                                        override fun onFailure(errorCode: Int, msg: String, res: JsonObject?) {
                                            AppContext.getInstance()
                                                .finishAllActivities(pageControl.getContext())
                                        }
                                    }
                                )
                        } else {
                            AppContext.getInstance()
                                .finishAllActivities(pageControl.getContext())
                        }
                    },
                    null
                )
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout is set and the binding stored before bus registration and initView, so events
        // and presenter callbacks that follow can reach the views.
        var binding = MineBinding.inflate(layoutInflater)
        setLayout(binding.root)
        this.binding = binding

        EventBus.getDefault().register(this)

        // arguments.get returns Any?, and the cast to Boolean? maps a missing key to null, which
        // leaves showLogout unchanged.
        val show = (arguments?.get("show_logout")) as Boolean?
        if (show != null) {
            showLogout = show
        }

        presenter = SettingsPresenter(pageControl, this)
        initView()
        presenter?.start()
    }

    /**
     * Unregisters from the bus to pair with the registration in onActivityCreated, clears
     * pageControl and lets the presenter release its own state.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        pageControl = null
        presenter?.onDestroy()
    }

    /**
     * For type 4097, the status bar style changes only when the data's android entry equals
     * "/fragment/mainsetting". A bartxtcolor that parses to 0, or fails to parse and falls back to
     * the default 0, calls setStatusBarDark(false); any other value calls it with true. Any 4097
     * event that carries data also collapses the ou dropdown if it is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onReceiveMsg(event: EventMessage) {
        when (event.type) {
            4097 -> {
                var data = event.data
                if (data != null) {
                    if (TextUtils.equals(
                            data["android"].toString(),
                            "/fragment/mainsetting"
                        )
                    ) {
                        if (ColorUtils.parseInt(event.data["bartxtcolor"], 0) == 0) {
                            pageControl.setStatusBarDark(false)
                        } else {
                            pageControl.setStatusBarDark(true)
                        }
                    }
                    var localBinding = binding
                    if (localBinding != null && localBinding.flOuList != null && localBinding.flOuList.visibility == View.VISIBLE) {
                        toggleOuList()
                    }
                }
            }

            // Types 4098 and 28673 resync the header with the session. The avatar is redrawn only
            // when ivHead's tag, read as text, differs from the session avatarUrl. The display
            // name is always rewritten, and only a changed ouname calls notifySettingChanged on
            // the presenter.
            4098, 28673 -> {
                binding?.let {
                    var oldAvatar = it.ivHead.tag.toString()
                    var newAvatar = UserSession.getInstance().avatarUrl
                    if (!TextUtils.equals(oldAvatar, newAvatar)) {
                        AvatarBinder.refreshAvatar(
                            it.ivHead, it.tvHead, it.tvDisplayname.text.toString(),
                            newAvatar, -1, 0
                        )
                    }
                    it.tvDisplayname.text = UserSession.getInstance().getUserInfo()
                        .optString("displayname")
                    var newOU = UserSession.getInstance().getUserInfo().optString("ouname")
                    if (!TextUtils.equals(it.tvOu.getText().toString(), newOU)) {
                        it.tvOu.setText(newOU)
                        presenter?.notifySettingChanged()
                    }
                }
            }

            // Type 4113 refreshes only the ou text and the dropdown highlight.
            4113 -> {
                refreshUserOu()
            }
        }
    }
}
