package app.chooseperson.contract;

import android.content.Context;

import com.quaralia.app.widget.chooseperson.bean.UserBean;

import core.net.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * The users directly under the top unit, and the users' IM ids.
 */
public interface OuUserModel {
    void fetchRootOu(ResponseCallback<List<UserBean>> callback);

    /**
     * userGuids joined with ";"; answers [{userguid, sequenceid}].
     */
    void fetchSequenceIds(Context context, String userGuids, ResponseCallback<List<Map<String, String>>> callback);
}
