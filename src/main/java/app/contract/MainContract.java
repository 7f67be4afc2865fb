/*
 * Declares the calls the main shell makes on its presenter: lifecycle, event messages, the session
 * service behind the tabs, saving tabs, first-login tips and data-wipe checks.
 */
package app.contract;

import com.quaralia.app.bean.TabsBean;

import core.event.EventMessage;

import java.util.List;

/**
 * Presenter of the main shell (MainActivity).
 */
public interface MainContract {

    void start();

    void onDestroy();

    SessionService getTabModel();

    void onMessage(EventMessage event);

    void checkFirstLoginTip();

    List<TabsBean> getTabs();

    void saveTabs(List<TabsBean> tabs, int checkIndex);

    void checkDataWipe();
}
