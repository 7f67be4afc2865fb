package platform.mobile.app.widget.chooseperson.contract;

import android.app.Activity;

import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;

import app.chooseperson.common.ChooseTab;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import core.net.ResponseCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Presenter of the person chooser: the selection (users, units, chat groups) and the pages.
 */
public interface ChoosePresenter {
    void start();

    void onDestroy();

    /**
     * Parses the caller's selection, range and disabled ids and loads the selected users' details.
     */
    void loadSelectedData(ResponseCallback callback);

    ChooseFragmentBase getFragment(ChooseTab tab);

    Map<ChooseTab, ChooseFragmentBase> getFragmentMap();

    LinkedHashSet<OUBean> getOus();

    LinkedHashSet<UserBean> getUsers();

    LinkedHashSet<ChatGroupBean> getChatGroups();

    ArrayList<String> getDisabledIds();

    void setSelection(ArrayList<OUBean> ous, ArrayList<UserBean> users, ArrayList<ChatGroupBean> groups);

    int getSelectedCount();

    boolean hasSelection();

    /**
     * Sets the result extras resultData, ouData, groupData, talkData on the activity.
     */
    void finishWithResult(Activity activity, ResponseCallback callback);

    /**
     * A pick is under way (something is selected).
     */
    default boolean isSelecting() {
        return hasSelection();
    }
}
