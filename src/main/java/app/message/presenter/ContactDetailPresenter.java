/*
 * Drives a contact detail page: it reads contact identifiers from the launching intent, builds a
 * ChatOpenRequest as the model, and fills the view's header, detail rows and bottom action bar
 * from the model's contact map. start() refreshes the model and, while the model reports it is not
 * loaded, shows loading and schedules loadDetail() 200 ms later on the handler; both paths call
 * the view back to render the header and menu. Taps on buttons and rows all reach onClick and are
 * dispatched on the integer tag stored on the view: dial, SMS, open chat, open the mail page or
 * copy text. Dialing or texting clears model state and sets needRefresh, so leaving the page posts
 * an EventBus message; onDestroy drops the handler, sheet, view and page references.
 */
package app.message.presenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaralia.ui.widget.DrawableText;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.contract.ContactDetailModel;
import app.contract.ContactDetailPresenterContract;
import common.platform.app.contract.ContactDetailView;
import app.launch.ChatOpenRequest;
import core.net.ResponseCallback;
import core.event.EventMessage;
import core.util.common.ClipboardUtil;
import core.util.common.UserSession;
import com.framework.core.util.display.DensityUtils;
import frame.platform.core.util.device.InputMethodUtils;
import core.util.device.PermissionUtil;
import base.util.image.AvatarBinder;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;
import ui.action.phone.PhoneDialer;
import com.quaralia.frame.view.actionsheet.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ContactDetailPresenter implements ContactDetailPresenterContract, View.OnClickListener {

    public BaseView page;
    public ContactDetailView detailView;
    public ContactDetailModel model;
    public ActionSheet actionSheet;
    /**
     * Created lazily in start() and used only to post the delayed reload; onDestroy removes its
     * pending messages and clears it.
     */
    public Handler handler;
    /**
     * Code of the EventMessage posted from onBackPressed when needRefresh is set; static, so it is
     * the same for every instance.
     */
    public static int eventCode = 10;
    /**
     * These tag values are stored on buttons and rows through setTag and compared in onClick, so
     * they must stay distinct from one another; defaultTag marks rows that only offer copying.
     */
    public int smsTag = 0; //短信tab
    public int phoneTag = 1; //电话tab
    public int imTag = 2;//聊天tab
    public int emailTag = 3;//邮箱地址
    public int copyTag = 4;//复制内容
    public int defaultTag = -1;//非tab
    /**
     * Resource id of the value TextView inside each detail row; onClick reads the clicked row's
     * number or text back through it.
     */
    public int valueViewId;//值textview的id

    /**
     * Set only by startPhoneOrSms; onBackPressed posts the refresh event only when this is true.
     */
    public boolean needRefresh = false;//是否需要刷新
    /**
     * Filled in bindHeader with the resolved photo url and returned by getAvatarUrl; stays empty
     * until the header has been bound with a non-null contact.
     */
    public String avatarUrl = "";

    public ContactDetailPresenter(BaseView page, ContactDetailView contactDetailView) {
        this.page = page;
        this.detailView = contactDetailView;
        valueViewId = R.id.contact_detail_value;

        Intent intent = this.page.getActivity().getIntent();
        String userguid = intent.getStringExtra("userguid");
        String squenceid = intent.getStringExtra("sequenceid");
        // The flag is true only when the int extra equals 1; a missing extra defaults to 0, so
        // offline is false.
        boolean isOffline = 1 == intent.getIntExtra("isOffline", 0);
        model = new ChatOpenRequest(this.page.getContext().getApplicationContext(), userguid, squenceid, isOffline);
        // One sheet is shared by the copy menu, the number picker and the number action menu; each
        // use sets its own title, items and listener before showing.
        actionSheet = new ActionSheet(this.page.getActivity());
    }

    /**
     * 拼接职务
     */
    public static String joinOuAndTitle(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        // Example: ouname "Sales" and title "Manager" give "Sales—Manager"; empty title gives just
        // "Sales"; empty ouname with title "Manager" gives "Manager"; both empty returns the
        // ouname value, which may be null or empty.
        String ouname = map.get("ouname");
        String title = map.get("title");
        if (TextUtils.isEmpty(title)) {
            return ouname;
        }
        if (!TextUtils.isEmpty(ouname)) {
            return ouname + "—" + title;
        }
        return title;
    }

    /**
     * These static helpers forward to instance members so the anonymous callbacks can reach them
     * through ContactDetailPresenter.this.
     */
    public static void startContactAction(ContactDetailPresenter presenter, int action, String text) {
        presenter.startPhoneOrSms(action, text);
    }

    public static void saveToContacts(ContactDetailPresenter presenter, String name, String number) {
        presenter.insertContact(name, number);
    }

    public static ContactDetailView getDetailView(ContactDetailPresenter presenter) {
        // Returns whatever the field holds now, which is null after onDestroy; callers check for
        // null before rendering.
        return presenter.detailView;
    }

    public static ContactDetailModel getModel(ContactDetailPresenter presenter) {
        return presenter.model;
    }

    public static void reloadDetail(ContactDetailPresenter presenter) {
        presenter.loadDetail();
    }

    public static Handler getHandler(ContactDetailPresenter presenter) {
        return presenter.handler;
    }

    /**
     * 加载详情
     */
    public final void loadDetail() {
        // Requests the full detail from the model. Success hides loading and re-renders header and
        // menu only while both page and detail view still exist; this runs after the 200 ms delay
        // scheduled by start() when a refresh left the model not loaded.
        model.loadDetail(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject obj) {
                if (ContactDetailPresenter.this.page != null && getDetailView(ContactDetailPresenter.this) != null) {
                    ContactDetailPresenter.this.page.hideLoading();
                    if (getDetailView(ContactDetailPresenter.this) != null) {
                        getDetailView(ContactDetailPresenter.this).renderHeader();
                        getDetailView(ContactDetailPresenter.this).showMenu();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject obj) {
                // A failure only hides loading and shows a non-empty message; no further retry is
                // scheduled from here.
                if (page != null) {
                    page.hideLoading();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        page.showToast(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * 创建底部菜单按钮
     */
    public DrawableText createActionButton(String text, int drawable, int tag) {
        // The icon box is sized from 40 dp and the top and bottom padding from 20 dp, both
        // converted to pixels through DensityUtils for the current context.
        int wh = DensityUtils.dp2px(page.getContext(), 40);
        DrawableText dt = new DrawableText(page.getContext(), text, drawable, 1, wh, wh);
        int vert = DensityUtils.dp2px(page.getContext(), 20);
        dt.setCompoundDrawablePadding(10);
        dt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        dt.setTextColor(ContextCompat.getColor(page.getContext(), R.color.login_black_2E3033));
        // The tag plus this presenter as click listener route a tap on the button into onClick,
        // which picks the action from the tag.
        dt.setTag(tag);
        dt.setOnClickListener(this);
        dt.setGravity(Gravity.CENTER);
        dt.setPadding(0, vert, 0, vert);
        LinearLayout.LayoutParams te = dt.getMyLayoutParams();
        te.rightMargin = 5;
        return dt;
    }

    public final void showCopyMenu(final String text) {
        // Null or empty text shows nothing at all.
        if (!TextUtils.isEmpty(text)) {
            actionSheet.setTitle(text);
            actionSheet.addItem(page.getContext().getString(com.quaralia.arcface.R.string.copy));
            actionSheet.setOnItemClickListener(new ActionSheet.OnActionSheetClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // Position 0 is the single copy item; it copies the captured text and confirms
                    // with a toast.
                    if (position == 0 && page != null) {
                        ClipboardUtil.copyText(page.getContext(), text);
                        page.showToast(page.getContext().getString(com.quaralia.arcface.R.string.copy_success));
                    }
                }
            });
            actionSheet.show();
        }
    }

    @Override
    public void bindHeader(DrawableText nameProvider, DrawableText ouProvider, ImageView portraitProvider, TextView firstNameProvider, LinearLayout ou_item_list) {
        // The contact map is null before data arrives; header widgets are then left as they are,
        // and addContactItems ignores the null map too.
        Map<String, String> contact = model.getContactInfo();
        String username = null;
        String sex;
        String portrait;
        if (contact != null) {
            username = contact.get("displayname");
            sex = contact.get("sex");
            portrait = contact.get("photourl");
            nameProvider.setText(username);
            int wh = DensityUtils.dp2px(page.getContext(), 18);
            // Sex is compared against the localized contact_man and contact_woman strings; any
            // other value leaves the name without a gender icon.
            if (TextUtils.equals(page.getContext().getString(R.string.contact_man), sex)) {
                nameProvider.setIcon(R.mipmap.img_boy_tag, 3, wh, wh);
            } else if (TextUtils.equals(page.getContext().getString(R.string.contact_woman), sex)) {
                nameProvider.setIcon(R.mipmap.img_girl_tag, 3, wh, wh);
            }

            String ouAndTitle = joinOuAndTitle(contact);
            // The organisation line is hidden when joinOuAndTitle gives null or empty text, and
            // shown with that text otherwise.
            if (TextUtils.isEmpty(ouAndTitle)) {
                ouProvider.setVisibility(View.GONE);
            } else {
                ouProvider.setVisibility(View.VISIBLE);
                ouProvider.setText(ouAndTitle);
            }
            // The stored photo value is turned into a url by the user session and kept in
            // avatarUrl for getAvatarUrl.
            avatarUrl = UserSession.getInstance().resolvePhotoUrl(portrait);
            // When displayname is missing, the contact_no_net_username string is passed instead so
            // the avatar binder still has a name.
            AvatarBinder.bind(portraitProvider, firstNameProvider, username == null ? page.getContext().getString(R.string.contact_no_net_username) : username, avatarUrl);
        }
        addContactItems(contact, ou_item_list);
    }

    @Override
    public boolean onBackPressed() {
        // The event is only posted after a call or SMS was started from this page; the activity is
        // finished either way.
        if (needRefresh) {
            EventMessage message = new EventMessage(eventCode);
            EventBus.getDefault().post(message);
        }
        if (page != null) {
            page.getActivity().finish();
        }
        return false;
    }

    @Override
    public void buildActions(LinearLayout actionsBar) {
        // Existing buttons are removed first, so each call rebuilds the bar instead of appending
        // to it.
        actionsBar.removeAllViews();
        // The chat button appears only when the model has a chat type and the contact has a
        // non-empty sequenceid; a null contact map counts as an empty id.
        if (model.getChatType() != null && !TextUtils.isEmpty(model.getContactInfo() == null ? "" : model.getContactInfo().get("sequenceid"))) {
            actionsBar.addView((createActionButton(page.getContext().getString(R.string.contact_im), R.mipmap.contacts_icon_msg, imTag)));
        }
        // Phone and SMS buttons are always added, whatever the contact data.
        actionsBar.addView((createActionButton(page.getContext().getString(R.string.contact_phone), R.mipmap.contacts_icon_call, phoneTag)));
        actionsBar.addView((createActionButton(page.getContext().getString(R.string.contact_message), R.mipmap.contacts_icon_sendmsg, smsTag)));
        // The mail button is added only when the model has a page url, since the emailTag branch
        // of onClick builds its link from that url.
        if (!TextUtils.isEmpty(model.getPageUrl())) {
            actionsBar.addView((createActionButton(page.getContext().getString(R.string.contact_mail), R.mipmap.img_email_address_btn, emailTag)));
        }
    }

    @Override
    public void onClick(View view) {
        // Every view this presenter listens to gets an int tag from createActionButton or
        // addDetailItem, which is unboxed here.
        final int tag = (Integer) view.getTag();
        // Phone and SMS are split by view type: views that are TextViews collect all the contact's
        // numbers, and LinearLayout views act on the number shown in that view's value field.
        if ((tag == phoneTag || tag == smsTag) && view instanceof TextView) {
            // Without the needed permission the request is shown and the tap ends here; the user
            // has to tap again once it is granted.
            if (tag == phoneTag && !PermissionUtil.hasPermissions(page.getContext(), PermissionUtil.PERMISSION_CALL_PHONE)) {
                PermissionUtil.requestPermissions(page.getContext(), PermissionUtil.PERMISSION_CALL_PHONE, PermissionUtil.REQUEST_CALL_PHONE);
                return;
            }
            if (tag == smsTag && !PermissionUtil.hasPermissions(page.getContext(), PermissionUtil.PERMISSION_SEND_SMS)) {
                PermissionUtil.requestPermissions(page.getContext(), PermissionUtil.PERMISSION_SEND_SMS, PermissionUtil.REQUEST_SEND_SMS);
                return;
            }

            List<String> numbers = new ArrayList<>();
            // This local map shadows the model field and holds the contact's info.
            final Map<String, String> model = this.model.getContactInfo();
            if (model == null) {
                return;
            }
            String mobile = model.get("mobile");
            String telephoneoffice = model.get("telephoneoffice");
            String telephonehome = model.get("telephonehome");

            // Numbers containing "*" count as masked and are skipped; numbers are collected in the
            // order mobile, office, home. Example: mobile set, office "010****1234", home empty
            // leaves only the mobile, which is then acted on directly.
            if (!TextUtils.isEmpty(mobile) && !mobile.contains("*")) {
                numbers.add(mobile);
            }
            if (!TextUtils.isEmpty(telephoneoffice) && !telephoneoffice.contains("*")) {
                numbers.add(telephoneoffice);
            }
            if (!TextUtils.isEmpty(telephonehome) && !telephonehome.contains("*")) {
                numbers.add(telephonehome);
            }

            final String[] phones = (String[]) numbers.toArray(new String[numbers.size()]);
            // More than one number opens a picker, exactly one acts at once, and none does
            // nothing.
            if (phones.length > 1) {
                actionSheet.setTitle(page.getContext().getString(R.string.contact_select_num));
                actionSheet.setItems(phones);
                actionSheet.setOnItemClickListener(new ActionSheet.OnActionSheetClickListener() {
                    @Override
                    public void onItemClick(int which, View view) {
                        // The captured tag decides whether the picked number is dialed or texted.
                        startContactAction(ContactDetailPresenter.this, tag, phones[which]);
                    }
                });
                actionSheet.show();
            } else if (phones.length == 1) {
                startPhoneOrSms(tag, phones[0]);
            }
        } else if ((tag == phoneTag || tag == smsTag) && view instanceof LinearLayout) {
            // The number comes from the clicked row's value TextView, trimmed of surrounding
            // spaces.
            final String number = ((TextView) view.findViewById(valueViewId)).getText().toString().trim();
            if (!TextUtils.isEmpty(number)) {
                if (!number.contains("*")) {
                    actionSheet.setTitle(number);
                    // Item order is call, copy, add contact; the listener below depends on indices
                    // 0, 1 and 2 matching that order.
                    actionSheet.setItems(page.getContext().getString(R.string.contact_call_phone),
                            page.getContext().getString(com.quaralia.arcface.R.string.copy),
                            page.getContext().getString(R.string.contact_add_contact));
                    actionSheet.setOnItemClickListener(new ActionSheet.OnActionSheetClickListener() {
                        @Override
                        public void onItemClick(int which, View itemView) {
                            if (which == 0) {
                                // Uses the row's tag, which addContactItems sets to phoneTag for
                                // every number row.
                                startContactAction(ContactDetailPresenter.this, tag, number);
                            } else if (which == 1) {
                                ClipboardUtil.copyText(page.getContext(), number);
                                if (page != null) {
                                    page.showToast(page.getContext().getString(com.quaralia.arcface.R.string.copy_success));
                                }
                            } else if (which == 2) {
                                // The contact's display name is read from the model at click time
                                // and used as the name for the new contact entry.
                                saveToContacts(ContactDetailPresenter.this, getModel(ContactDetailPresenter.this).getContactInfo().get("displayname"), number);
                            }
                        }
                    });
                    actionSheet.show();
                } else {
                    // A masked number shows a toast built from the row's key label and a fixed
                    // message, and no menu.
                    TextView keyView = (TextView) view.findViewById(R.id.contact_detail_key);
                    page.showToast(keyView.getText() + "号码已被隐藏");
                }
            }
        } else if (tag == imTag) {
            Map<String, String> contact = model.getContactInfo();
            // Default message for the case where the contact or its sequenceid is missing.
            String msg = page.getContext().getString(com.quaralia.arcface.R.string.status_data_error);
            if (contact != null) {
                String sequenceid = contact.get("sequenceid");
                if (!TextUtils.isEmpty(sequenceid)) {
                    // Chat opens unless the chat type is "fastmsg" and the sequenceid equals the
                    // logged-in user's; that one case shows the self-chat warning. With any other
                    // chat type even the user's own id proceeds.
                    if (!"fastmsg".equals(model.getChatType()) || !TextUtils.equals(sequenceid, UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                        // Model state is cleared before leaving for the chat page.
                        model.clearState();
                        Map<String, String> param = new HashMap<>();
                        param.put("method", "goChatting");
                        param.put("sequenceid", sequenceid);
                        param.put("name", contact.get("displayname"));
                        param.put("usertype", "1");
                        // The model's chat type is passed as the target of the provider call;
                        // success finishes this detail page, failure shows the error.
                        CcimBridge.getInstance().invokeProvider(this.page.getContext(), model.getChatType(), "provider", "openNewPage", param, new ResponseCallback<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject obj) {
                                if (page != null) {
                                    page.getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg, JsonObject obj) {
                                if (page != null) {
                                    page.showToast(errorMsg);
                                }
                            }
                        });
                        // Returns so the default error toast below is not shown after a chat page
                        // was requested.
                        return;
                    } else {
                        msg = page.getContext().getString(R.string.contact_chatto_self_warning);
                    }
                }
            }
            if (page != null) {
                page.showToast(msg);
            }
        } else if (tag == emailTag) {
            if (model.getContactInfo() == null) {
                return;
            }
            // Both the user guid and the display name are required for the mail link; either
            // missing shows the data error toast and stops.
            String touserguid = model.getContactInfo().get("userguid");
            String tousername = model.getContactInfo().get("displayname");
            if (TextUtils.isEmpty(touserguid) || TextUtils.isEmpty(tousername)) {
                if (page != null) {
                    page.showToast(page.getContext().getString(com.quaralia.arcface.R.string.status_data_error));
                }
                return;
            }
            String pageUrl = model.getPageUrl();
            StringBuilder sb = new StringBuilder();
            sb.append(pageUrl);
            // Appends "?" when the url has no query yet and "&" otherwise, e.g. "mail.html"
            // becomes "mail.html?touserguid=...&tousername=..." and "mail.html?a=1" becomes
            // "mail.html?a=1&touserguid=...". Values are percent-encoded with Uri.encode.
            sb.append(pageUrl.contains("?") ? "&" : "?");
            sb.append("touserguid=" + Uri.encode(touserguid));
            sb.append("&tousername=" + Uri.encode(tousername));
            String emailPageUrl = sb.toString();
            Map<String, String> param = new HashMap<>();
            param.put("pageurl", emailPageUrl);
            // Passed with a null callback, so no success or failure is handled here.
            CcimBridge.getInstance().invoke(page.getContext(), "ejs.provider.openNewPage", param, null);
        } else if (tag == copyTag) {//复制电话或邮箱内容
            // The model's copy text is preferred; the row's own value is used only when that is
            // empty.
            String copyText = this.model.getCopyText();
            if (TextUtils.isEmpty(copyText)) {
                copyText = ((TextView) view.findViewById(valueViewId)).getText().toString();
            }
            showCopyMenu(copyText);
        } else if (tag == defaultTag) {//复制电话或邮箱内容
            // Email rows carry this tag, so tapping one only offers to copy the shown value.
            String copyText = ((TextView) view.findViewById(valueViewId)).getText().toString();
            showCopyMenu(copyText);
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removing every pending message drops a scheduled reload, so loadDetail does not run
            // after the page is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (actionSheet != null) {
            actionSheet = null;
        }
        if (detailView != null) {
            detailView = null;
        }
        if (page != null) {
            // Later callbacks test page or the detail view for null before touching the UI, which
            // is what clearing these references relies on.
            page = null;
        }
    }

    @Override
    public void start() {
        // The handler is created only once, so repeated start() calls reuse it.
        if (handler == null) {
            handler = new Handler();
        }
        // Success re-renders header and menu, failure shows the error and renders the header; in
        // both cases, while the model is still not loaded, loading is shown and loadDetail is
        // queued 200 ms later.
        model.refresh(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (getDetailView(ContactDetailPresenter.this) != null) {
                    getDetailView(ContactDetailPresenter.this).renderHeader();
                    getDetailView(ContactDetailPresenter.this).showMenu();
                }
                // The reload is queued only while the model says it has no loaded data; once
                // loaded, refresh results are shown as they are.
                if (!getModel(ContactDetailPresenter.this).isLoaded()) {
                    if (page != null) {
                        page.showLoading();
                    }
                    getHandler(ContactDetailPresenter.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadDetail(ContactDetailPresenter.this);
                        }
                    }, 200);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject jsonObject) {
                if (page != null && getDetailView(ContactDetailPresenter.this) != null) {
                    page.showToast(errorMsg);
                    getDetailView(ContactDetailPresenter.this).renderHeader();
                }
                if (!getModel(ContactDetailPresenter.this).isLoaded()) {
                    if (page != null) {
                        page.showLoading();
                    }
                    getHandler(ContactDetailPresenter.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadDetail(ContactDetailPresenter.this);
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * The icon argument is not applied to the row; only the key, value and tag are set.
     */
    public final void addDetailItem(LinearLayout detailItemList, int clearAll, int icon, String key, String value, int tag) {
        View contactItem = View.inflate(page.getContext(), R.layout.wpl_contact_detail_item, null);
        TextView keyView = (TextView) contactItem.findViewById(R.id.contact_detail_key);
        TextView valueView = (TextView) contactItem.findViewById(valueViewId);
        keyView.setText(key);
        valueView.setText(value);
        // The tag and this presenter as listener route row taps into onClick, where phone rows and
        // email rows act differently.
        contactItem.setTag(tag);
        contactItem.setOnClickListener(this);
        // A clearAll of 1 empties the list first; addContactItems passes 1 for its first row so
        // rebinding replaces the rows instead of duplicating them.
        if (clearAll == 1) {
            detailItemList.removeAllViews();
        }
        detailItemList.addView(contactItem);
    }

    public final void insertContact(String name, String number) {
        Uri insertUri = ContactsContract.Contacts.CONTENT_URI;
        // Opens the system insert screen for a new contact, prefilled with the name and number;
        // the user finishes saving there.
        Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        page.getContext().startActivity(intent);
    }

    /**
     * 加载通讯录信息
     */
    public void addContactItems(Map<String, String> contact, LinearLayout detailItemList) {
        // Rows are added in the order mobile (clearing the list), office, home and email; null or
        // empty values still get a row, and email uses defaultTag so it only offers copying.
        if (contact != null) {
            String mobile = contact.get("mobile");
            String telephonehome = contact.get("telephonehome");
            String telephoneoffice = contact.get("telephoneoffice");
            String email = contact.get("email");
            addDetailItem(detailItemList, 1, R.mipmap.contact_icon_phone, page.getContext().getString(R.string.contact_personal_mobile), mobile, phoneTag);
            addDetailItem(detailItemList, 0, R.mipmap.contact_icon_work, page.getContext().getString(R.string.contact_office_num), telephoneoffice, phoneTag);
            addDetailItem(detailItemList, 0, R.mipmap.contact_icon_family, page.getContext().getString(R.string.contact_home_num), telephonehome, phoneTag);
            addDetailItem(detailItemList, 0, R.mipmap.contact_icon_email, page.getContext().getString(R.string.contact_e_mail), email, defaultTag);
        }
    }

    /**
     * 发短信或打电话
     *
     * @param type  1 打电话 0 发短信
     */
    public final void startPhoneOrSms(int type, String phone) {
        // Any type other than phoneTag sends an SMS; with a null page neither action runs, yet
        // state is still cleared and needRefresh set.
        if (type == phoneTag && page != null) {
            PhoneDialer.dial(page.getContext(), phone);
        } else if (page != null) {
            InputMethodUtils.sendSms(page.getContext(), phone);
        }
        model.clearState();
        // Marks that onBackPressed must post the refresh event.
        needRefresh = true;
    }
}
