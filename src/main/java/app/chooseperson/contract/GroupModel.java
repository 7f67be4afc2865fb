/*
 * Declares the asynchronous loads of address groups by page and of one group's members by group
 * guid, each answered through a ResponseCallback.
 */
package app.chooseperson.contract;

import android.content.Context;

import com.quaralia.app.widget.chooseperson.bean.GroupBean;
import com.quaralia.app.widget.chooseperson.bean.GroupUserBean;

import core.net.ResponseCallback;

import java.util.List;

/**
 * Address groups and their members.
 */
public interface GroupModel {
    void fetchGroups(Context context, int pageIndex, ResponseCallback<List<GroupBean>> callback);

    void fetchGroupUsers(Context context, String groupGuid, int pageIndex, ResponseCallback<List<GroupUserBean>> callback);
}
