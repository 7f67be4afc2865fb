package app.chooseperson.contract;

import com.quaralia.app.widget.chooseperson.bean.GroupBean;

import java.util.List;

/**
 * A chooser page of address groups.
 */
public interface GroupView {
    ChooseBuilder getChooseBuilder();

    void refreshGroups(List<GroupBean> groups);

    /**
     * The group's members are loaded (or failed to load).
     */
    void refreshGroup(GroupBean group);
}
