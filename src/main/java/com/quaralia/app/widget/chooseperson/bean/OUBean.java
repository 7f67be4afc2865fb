package com.quaralia.app.widget.chooseperson.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A unit of the chooser with the users and sub-units loaded so far; equal when the ouguid is.
 */
public class OUBean extends Selectable {
    public String ouguid;
    public String ouname;
    /**
     * Users of the unit and its sub-units, as the server counts them.
     */
    public int usercount;
    public List<UserBean> userlist = new ArrayList<>();
    public List<OUBean> oulist = new ArrayList<>();

    public int getUserCount() {
        return Math.max(usercount, userlist == null ? 0 : userlist.size());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OUBean && TextUtils.equals(ouguid, ((OUBean) o).ouguid);
    }

    @Override
    public int hashCode() {
        return ouguid == null ? 0 : ouguid.hashCode();
    }
}
