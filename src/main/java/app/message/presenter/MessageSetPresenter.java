/*
 * Loads a paged list of messages of one type and opens the target of a tapped message. The
 * constructor reads "typeid", "typename" and "type" from the fragment's arguments. start runs
 * initPage, which initializes the model, sets the title and loads data. Loads and deletes report
 * through notifyDataChanged, which hands the page count, items and page number to the callback. A
 * loading flag stops a second load from starting while one is pending.
 */
package app.message.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.arcface.R;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.google.gson.JsonObject;

import app.kit.main.model.MessageSetRepository;
import app.kit.main.contract.MessageSetCallback;
import app.kit.main.contract.MessageSetContract;
import app.contract.MessageSetModel;
import core.net.ResponseCallback;
import com.quaralia.app.mini.MiniAppUtil;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSetPresenter implements MessageSetContract {
    public BaseView view;
    public MessageSetCallback callback;
    public MessageSetModel model;
    /**
     * Set before model.load and reset in both callbacks. Until one of them runs, every loadData
     * call returns at once.
     */
    public Boolean loading = false;
    public String typeId;
    public String typeName;

    public MessageSetPresenter(BaseView view, MessageSetCallback callback) {
        this.view = view;
        this.callback = callback;
        Bundle bundle = view.getFragment().getArguments();
        this.typeId = bundle.getString("typeid");
        this.typeName = bundle.getString("typename");
        // Requires fragment arguments. "type" falls back to -1 when it is absent.
        model = new MessageSetRepository(view.getContext(), typeId, bundle.getInt("type", -1));
    }

    @Override
    public void onItemClick(int position) {
        // Positions past the end, and items whose "pushinfo" is not a map, are ignored without
        // feedback.
        if (position < model.getItems().size()) {
            Map<String, Object> item = model.getItems().get(position);
            Object pushinfoObj = item.get("pushinfo");
            if (pushinfoObj instanceof Map) {
                Map<String, Object> pushinfo = (Map<String, Object>) pushinfoObj;
                String androidEnter = pushinfo.containsKey("androidenter") ? pushinfo.get("androidenter").toString() : "";
                String url = pushinfo.containsKey("url") ? pushinfo.get("url").toString() : "";
                String urlType = pushinfo.containsKey("urltype") ? pushinfo.get("urltype").toString() : "";

                // Without a url, the user only gets a toast asking them to handle the item on a
                // PC.
                if (TextUtils.isEmpty(url)) {
                    view.showToast("抱歉，该待办请至PC端处理！");
                } else {
                    // Targets are tried in order. A url that Epth5UriBean.parse accepts opens as a
                    // mini app. Otherwise, urltype "custom" opens the url as a new page.
                    // Otherwise, a non-empty androidenter is started as an activity class.
                    // Otherwise, a url passing URLUtil.isValidUrl opens as a new page. Anything
                    // else does nothing.
                    Epth5UriBean bean = Epth5UriBean.parse(url);

                    if (bean != null) {
                        MiniAppUtil.open(view.getContext(), bean, true);
                    } else {
                        if (TextUtils.equals("custom", urlType)) {
                            Map<String, String> params = new HashMap<>();
                            params.put("pageurl", url);
                            CcimBridge.getInstance().invoke(view.getContext(), "ejs.provider.openNewPage", params, null);
                        } else if (!TextUtils.isEmpty(androidEnter)) {
                            Class clazz;
                            try {
                                // androidenter must be a fully qualified class name. If it cannot
                                // be loaded, the stack trace is printed and nothing opens.
                                clazz = Class.forName(androidEnter);
                                if (clazz != null && view != null) {
                                    Intent t = new Intent(view.getContext(), clazz);
                                    // params may be a map, copied key by key as extras, or a list
                                    // of maps with "name" and "value". In the list form, entries
                                    // without a name are skipped and a null value becomes a null
                                    // extra. For example, [{name: "id", value: 7}] adds extra "id"
                                    // = "7".
                                    Object paramsObj = pushinfo.get("params");
                                    if (paramsObj instanceof Map) {
                                        Map<String, String> params = (Map<String, String>) paramsObj;
                                        for (String key : params.keySet()) {
                                            t.putExtra(key, params.get(key));
                                        }
                                    } else if (paramsObj instanceof List) {
                                        for (Object obj : (List<Object>) paramsObj) {
                                            if (obj instanceof Map) {
                                                Map<String, Object> params = (Map<String, Object>) obj;
                                                if (params.get("name") != null) {
                                                    t.putExtra(params.get("name").toString(), params.get("value") != null ? params.get("value").toString() : null);
                                                }
                                            }
                                        }
                                    }
                                    view.getContext().startActivity(t);
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else if (URLUtil.isValidUrl(url) && view != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("pageurl", url);
                            CcimBridge.getInstance().invoke(view.getContext(), "ejs.provider.openNewPage", params, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void loadData() {
        if (loading) {
            return;
        }
        loading = true;
        model.load(new ResponseCallback() {
            @Override
            public void onResponse(Object object) {
                loading = false;
                notifyDataChanged(true);
            }

            @Override
            public void onFailure(int errorCode, String errorDes, JsonObject responseJson) {
                loading = false;
                if (view != null) {
                    view.showToast(errorDes);
                }
                // Notifies even on failure, so the callback still receives the current model data,
                // with success set to false.
                notifyDataChanged(false);
            }
        });
    }

    @Override
    public void onTabSelected(int tabIndex) {
        // Only records the tab in the model. Nothing reloads here.
        model.setTab(tabIndex);
    }

    @Override
    public boolean onPullRefresh() {
        // A pull refresh always sets tab 1 before loading, whatever tab was selected.
        model.setTab(1);
        loadData();
        return true;
    }

    public void initPage() {
        model.init(typeId);
        if (view != null) {
            view.setTitle(typeName);
        }
        refresh();
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void onItemLongClick(int position) {
        DialogUtil.showListDialog(view.getContext(), new String[]{view.getContext().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the only option, the delete entry. After a failed delete, the
                // callback is not notified.
                if (which == 0) {
                    if (view != null) {
                        view.showLoading();
                    }

                    model.delete(position, new ResponseCallback() {
                        @Override
                        public void onResponse(Object object) {
                            if (view != null) {
                                view.hideLoading();
                            }
                            notifyDataChanged(true);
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
            }
        });
    }

    @Override
    public void onSettingClick() {
        if (view != null) {
            MessageSetActivity.go(view.getFragment(), model.getType(), 1);
        }
    }

    @Override
    public void onDestroy() {
        if (callback != null) {
            callback = null;
        }
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void start() {
        initPage();
    }

    /**
     * Passes through to the model. onDestroy, by contrast, only clears view and callback.
     */
    @Override
    public void release() {
        model.release();
    }

    public void notifyDataChanged(boolean success) {
        // Also hides the loading indicator. Nothing is delivered once either view or callback has
        // been cleared.
        if (callback != null && view != null) {
            view.hideLoading();
            callback.onDataChanged(success, model.getPageCount(), model.getItems(), model.getPageNumber());
        }
    }


}
