package platform.mobile.app.widget.chooseperson.contract;

import android.content.Context;

import com.quaralia.app.widget.chooseperson.bean.UserBean;

import core.net.ResponseCallback;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * Users for the chooser's result.
 */
public interface ChooseDataSource {
    /**
     * Fills in the details (names, sequenceid) of the given users, found by userguid.
     */
    void loadSelectedUsers(Context context, LinkedHashSet<UserBean> users, ResponseCallback callback);

    /**
     * Every user of the unit and its sub-units.
     */
    void loadUsersOf(Context context, String ouGuid, ResponseCallback<List<UserBean>> callback);
}
