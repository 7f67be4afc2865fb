package shared.frame.app.contract;

import androidx.fragment.app.Fragment;

import com.quaralia.app.bean.TabsBean;

import mobile.platform.app.main.DrawerParent;

import java.util.List;

/**
 * Host of the main shell, implemented by MainActivity. Its pages reach the drawer through DrawerParent.
 */
public interface MessageHostCallback extends DrawerParent {

    void onTabsLoaded(List<TabsBean> tabs, int defIndex);

    void showPasswordPrompt(String message, boolean isForce);

    void onFragmentSelected(Fragment nextFragment, int position);

    /** A page reports its unread count; the host may show it on the tab bar. */
    default void onMessageCountChanged(Fragment fragment, int count) {
    }
}
