/*
 * Gives the message list a long-press menu on top of MessageSetPresenter. It reads the item at a
 * position from the inherited model and offers delete, or delete plus mark as read. It calls the
 * model to do the chosen action, and posts event 16640 on success so other screens can refresh.
 */
package app.message.presenter;

import android.content.DialogInterface;

import com.quaralia.arcface.R;
import com.google.gson.JsonObject;

import app.kit.main.contract.MessageSetCallback;
import core.event.EventMessage;
import core.net.ResponseCallback;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MessageListPresenter2 extends MessageSetPresenter {

    public MessageListPresenter2(BaseView view, MessageSetCallback callback) {
        super(view, callback);
    }

    /**
     * Does nothing when the position is past the end of the model's items or the view has been
     * cleared.
     */
    @Override
    public void showItemMenu(final int position) {
        if (position < model.getItems().size() && view != null) {

            Map<String, Object> item = model.getItems().get(position);

            // A missing status counts as "0". Any status string containing the digit 1, such as
            // "1", gets only the delete entry; other items also get mark as read.
            String status = String.valueOf(item.containsKey("status") ? item.get("status") : "0");
            String menus[] = null;
            if (status.contains("1")) {
                menus = new String[]{view.getContext().getString(R.string.delete)};
            } else {
                menus = new String[]{view.getContext().getString(R.string.delete), view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_info_read)};
            }
            DialogUtil.showListDialog(view.getContext(), menus, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (view != null) {
                        // The spinner shows before either request, and each callback hides it; a
                        // failure also shows the server's message.
                        view.showLoading();
                    }
                    // which is the index into menus, so 0 is delete and 1 is mark as read. Mark as
                    // read can only be chosen when the item had the two-entry menu.
                    if (which == 0) {
                        model.delete(position, new ResponseCallback() {
                            @Override
                            public void onResponse(Object result) {
                                if (view != null) {
                                    view.hideLoading();

                                }
                                EventBus.getDefault().post(new EventMessage(16640));

                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                                if (view != null) {
                                    view.hideLoading();
                                    view.showToast(errorMsg);
                                }
                            }
                        });
                    } else if (which == 1) {
                        model.markRead(position, new ResponseCallback() {
                            @Override
                            public void onResponse(Object result) {
                                if (view != null) {
                                    view.hideLoading();
                                }

                                Map<String, Object> data = new HashMap();
                                // Adds init "1" to the refresh event only when the model's init
                                // flag is 1; otherwise the event carries an empty map.
                                if (model.getInitFlag() == 1) {
                                    data.put("init", "1");
                                }
                                EventMessage message = new EventMessage(16640, data);
                                EventBus.getDefault().post(message);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                                if (view != null) {
                                    view.hideLoading();
                                    view.showToast(errorMsg);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

}
