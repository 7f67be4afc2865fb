/*
 * Drives the recent-contacts fragment: loadContacts asks the model for recent contacts and passes
 * the model's data list to the view, or an error text on failure. Item actions read rows from that
 * same list by position, so a position is valid only against the last loaded list.
 */
package app.message.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.launch.ContactListModelImpl;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.MainContactFragment;
import com.quaralia.arcface.R;
import com.google.gson.JsonObject;

import app.contract.ContactListModel;
import core.net.ResponseCallback;
import core.util.common.ToastUtil;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

import java.util.Map;

public class ContactPresenter
{
    public final ContactListModel model;
    public final MainContactFragment view;
    public final BaseView host;

    public ContactPresenter(BaseView host, MainContactFragment view)
    {
        this.host = host;
        this.view = view;
        this.model = new ContactListModelImpl(host.getContext());
    }

    public void openDetail(int position)
    {
        // Each row is a string map, and its userguid identifies the contact whose detail page is
        // opened.
        Map<String, String> map = (Map) model.getDataList().get(position);
        ContactDetailActivity.go(host.getContext(), map.get("userguid"));
    }

    public void showItemMenu(int position)
    {
        Context context = host.getContext();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index follows the order of the labels passed to showListDialog below: 0
                // deletes and 1 shows the detail page.
                if (which == 0) {// delete
                    model.deleteRecent(position, new ResponseCallback() {
                        @Override
                        public void onResponse(Object o) {
                            // Reloading after a delete refreshes both the view and the data list,
                            // so later positions point at the right rows.
                            loadContacts();
                        }

                        @Override
                        public void onFailure(int i, String s, JsonObject jsonObject) {
                            ToastUtil.show(s);
                        }
                    });
                } else if (which == 1) {// show detail
                    Map<String, String> rowData = (Map) model.getDataList().get(position);
                    String userguid = rowData.get("userguid");
                    ContactDetailActivity.go(context, userguid);
                }
            }
        };

        // The label order here sets which index each choice reaches in the listener.
        DialogUtil.showListDialog(context, "", true, new String[]{context.getString(R.string.delete),
                context.getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.contact_show_detail)}, listener);
    }

    public void loadContacts()
    {
        model.requestRecent(new ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                view.showRecentUsers(model.getDataList());
            }

            @Override
            public void onFailure(int i, String s, JsonObject jsonObject) {
                // Falls back to a generic resource message when the server message is null or
                // empty.
                String errMsg = TextUtils.isEmpty(s) ? host.getContext().getString(R.string.toast_data_get_error) : s;
                view.showLoadError(errMsg);
            }
        });
    }

    public void onDestroy()
    {
    }
}
