package app.chooseperson.contract;

import com.quaralia.app.widget.chooseperson.bean.OUBean;

/**
 * A chooser page listing the users directly under the top unit.
 */
public interface OuUserView {
    ChooseBuilder getChooseBuilder();

    /**
     * The users are the unit's userlist.
     */
    void showUsers(OUBean ou);
}
