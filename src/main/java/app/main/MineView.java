package app.main;

import java.util.List;
import java.util.Map;

/**
 * View of the "Me" page, implemented by MineFragment.
 */
public interface MineView {

    void showUserInfo(String displayName, String ou, String avatar);

    /** The user's OUs (entries ouguid, ouname), or null when there are none. */
    void showSettingData(List<Map<String, String>> ouList);

    void refreshUserOu();
}
