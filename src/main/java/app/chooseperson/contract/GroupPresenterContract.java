package app.chooseperson.contract;

import com.quaralia.app.widget.chooseperson.bean.GroupBean;

import java.util.List;

/**
 * Presenter of a chooser page of address groups (my groups or public groups).
 */
public interface GroupPresenterContract {
    void start();

    void loadGroups();

    List<GroupBean> getGroupList();

    void setPageIndex(int pageIndex);

    /**
     * Loads the members of the group (once) and shows them.
     */
    void expandGroup(GroupBean group);
}
