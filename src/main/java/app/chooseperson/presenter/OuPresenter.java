/*
 * Navigates an organisation-unit tree for a person picker and keeps a breadcrumb stack of the
 * units opened. start picks the first unit from the level: 1 is the tree root, 2 is the signed-in
 * user's own unit read from the session, and 3 is the unit set through setCurrentOu, shown without
 * a request. Because of this, setLevel and setCurrentOu must be called before start. loadOu
 * fetches a unit's child units and users, merges them into the given OUBean, pushes it onto
 * ouStack and hands both to the view.
 */
package app.chooseperson.presenter;

import android.text.TextUtils;

import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.chooseperson.contract.ChooseBuilder;
import app.chooseperson.contract.OuModel;
import app.chooseperson.contract.OuPresenterContract;
import app.chooseperson.contract.OuView;
import app.chooseperson.model.OuModelImpl;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import ui.base.page.BaseView;

import java.util.ArrayList;
import java.util.List;

public class OuPresenter implements OuPresenterContract {
    public final BaseView page;

    public final OuView view;

    public final OuModel model;

    /**
     * Breadcrumb path, oldest first; the last entry is the unit currently on screen.
     */
    public final List<OUBean> ouStack = new ArrayList<>();

    public OUBean currentOu = new OUBean();

    /**
     * Kept within 1..3 by setLevel and read only by start.
     */
    public int level = 1;

    @Override
    public OUBean getCurrentOu() {
        return currentOu;
    }

    public OuPresenter(OuView view, BaseView page) {
        this.view = view;
        this.page = page;
        model = new OuModelImpl(page.getContext());
    }

    @Override
    public void setLevel(int level) {
        // Any value outside 1..3 falls back to 1: 0 or 4 become 1, while 2 stays 2.
        this.level = (level > 3 || level < 1) ? 1 : level;
    }

    @Override
    public void loadOu(OUBean ou) {
        // The root sentinel guid is sent as an empty string, so the server is asked for the top
        // level rather than for a unit with that guid.
        model.fetchOu(1, (TextUtils.equals(ou.ouguid, "root_bean_guid") ? "" : ou.ouguid), new ResponseCallback<OUBean>() {
            @Override
            public void onResponse(OUBean data) {
                if (data != null) {
                    // Each list is replaced only when the reply has entries, so an empty reply
                    // leaves previously loaded children in place.
                    if (data.userlist.size() > 0) {
                        ou.userlist.clear();
                        ou.userlist.addAll(data.userlist);
                    }
                    if (data.oulist.size() > 0) {
                        ou.oulist.clear();
                        ou.oulist.addAll(data.oulist);
                    }
                }
                if (ouStack.size() > 0) {
                    OUBean lastOu = ouStack.get(ouStack.size() - 1);
                    // Reloading the unit already on top replaces that breadcrumb instead of
                    // pushing a duplicate; the match relies on OUBean's equals.
                    if (lastOu.equals(ou)) {
                        ouStack.remove(lastOu);
                    }
                }
                ouStack.add(ou);
                // Only the first breadcrumb gets the fallback top-unit title, and only when it has
                // no name, as with the root sentinel.
                if (ouStack.size() == 1 && TextUtils.isEmpty(ou.ouname)) {
                    ou.ouname = page.getContext().getString(R.string.org_topou);
                }
                view.showOu(ou, ouStack);
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                view.showError();
            }
        });
    }

    @Override
    public List<OUBean> getOuStack() {
        return ouStack;
    }

    @Override
    public void setCurrentOu(OUBean ou) {
        currentOu = ou;
    }

    @Override
    public void start() {
        // Level 3 shows the preset unit as a breadcrumb and skips both the request and the preload
        // check.
        if (level == 3) {
            ouStack.add(this.currentOu);
            view.showOu(currentOu, ouStack);
            return;
        }

        if (level == 2) {
            currentOu.ouguid = UserSession.getInstance().getUserInfo().optString("ouguid");
            currentOu.ouname = UserSession.getInstance().getUserInfo().optString("ouname");
        } else {
            currentOu.ouguid = "root_bean_guid";
        }
        ChooseBuilder chooseBuilder = view.getChooseBuilder();
        if (chooseBuilder == null || !chooseBuilder.isPreloaded()) {
            loadOu(currentOu);
        }
    }
}
