/*
 * Loads an ou list for a contact view on top of ContactListPresenter, using the inherited model's
 * ou stack. loadData requests the last pushed parameter map, or null when the stack is empty.
 * pushCurrentParams adds the inherited ouParams to that stack. Each request passes 0 and this
 * presenter as the callback.
 */
package app.message.presenter;

import android.text.TextUtils;

import com.quaralia.arcface.R;

import common.platform.app.contract.ContactListView;
import core.config.AppConfig;
import ui.base.page.BaseView;

import java.util.Map;

/**
 * 联系人列表P
 */
public class RoomListPresenter extends ContactListPresenter {
    public final BaseView view;

    public RoomListPresenter(BaseView view, ContactListView listView) {
        super(view, listView);
        this.view = view;
    }

    @Override
    public void loadOu(Map<String, String> ouParam) {
        // A null map is ignored without a request.
        if (ouParam == null) {
            return;
        }
        model.requestOuData(0, ouParam, this);
    }

    @Override
    public void loadData() {
        Map<String, String> param = null;
        if (!model.getOuStack().isEmpty()) {
            param = model.getOuStack().get(model.getOuStack().size() - 1);
        }
        model.requestOuData(0, param, this);
    }

    @Override
    public void pushCurrentParams() {
        //对于是否显示缺省页的控制
        if (TextUtils.isEmpty(AppConfig.getString("key_lastSynTime"))) {
            //加个默认状态图
            if (view != null) {
                view.getStatusPage().showStatus(R.mipmap.img_person_none_bg, view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.org_user_empty));
            }
        }
        // Pushed whether or not the empty-state page was shown.
        model.getOuStack().add(ouParams);
    }
}
