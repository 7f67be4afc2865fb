/*
 * Drives a list of per-conversation notification switches. getMessageTypes loads items through the
 * repository, then waits 200 ms on the handler before it hides loading and passes model.getItems()
 * to the list view. onSwitchChanged reads the tapped row's "isenable" value and asks the model to
 * update it. It resyncs the list from the model only when that update fails. Every callback shares
 * view, listView and handler, and onDestroy clears all three so that late callbacks do nothing.
 */
package app.message.presenter;

import android.os.Handler;

import com.google.gson.JsonObject;

import app.kit.main.model.ConversationSwitchRepository;
import app.kit.main.contract.ConversationSwitchContract;
import app.kit.main.contract.ConversationSwitchModel;
import platform.frame.app.contract.INotificationSettingView;
import core.net.ResponseCallback;
import core.util.common.ColorUtils;
import ui.base.page.BaseView;

import java.util.Map;

public class ConversationSwitchPresenter implements ConversationSwitchContract {
    public BaseView view;
    public INotificationSettingView listView;
    public final ConversationSwitchModel model;
    /**
     * Created with the presenter. onDestroy removes its pending refresh and sets it to null, and
     * the load callback checks for null before posting.
     */
    public Handler handler = new Handler();

    public ConversationSwitchPresenter(INotificationSettingView listView, BaseView view) {
        this.listView = listView;
        this.view = view;
        this.model = new ConversationSwitchRepository(view.getContext());
    }

    @Override
    public void getMessageTypes() {
        if (view != null) {
            view.showLoading();
        }
        model.load(new ResponseCallback() {

            @Override
            public void onResponse(Object result) {
                if (handler != null) {
                    // The refresh runs 200 ms after the response. If onDestroy runs first,
                    // removeCallbacksAndMessages(null) drops it.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (view != null && listView != null) {
                                view.hideLoading();
                                listView.refreshList(model.getItems());// 刷新数据
                            }
                        }
                    }, 200L);
                }

            }

            @Override
            public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(errorDes);
                }
            }
        });
    }

    @Override
    public void onSwitchChanged(Boolean isChecked, int position) {
        Map<String, Object> item = model.getItems().get(position);
        // The stored state counts as enabled only when the key exists and parses to 1. A missing
        // key or any other value, such as 0, means disabled.
        boolean enabled = item.containsKey("isenable") && ColorUtils.parseInt(item.get("isenable")) == 1;// 原状态
        if (!Boolean.valueOf(enabled).equals(isChecked)) {// 与原状态不一致时直接返回
            return;
        }

        if (view != null) {
            view.showLoading();
            model.updateState(isChecked, position, new ResponseCallback() {

                @Override
                public void onResponse(Object object) {
                    if (view != null) {
                        view.hideLoading();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                    if (view != null && listView != null) {
                        view.hideLoading();
                        // Passing the model's items back makes each switch show the state the
                        // model still holds after the failed update.
                        listView.refreshList(model.getItems());// 刷新数据
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (listView != null) {
            listView = null;
        }
        if (view != null) {
            view = null;
        }
    }
}
