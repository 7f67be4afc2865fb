package com.quaralia.app.widget.chooseperson.bean;

import android.text.TextUtils;

/**
 * A person of the chooser; equal when the userguid is (else the sequenceid).
 */
public class UserBean extends Selectable {
    public String userguid;
    public String sequenceid;
    public String displayname;
    public String username;
    public String ouname;

    /**
     * The login name, else the display name.
     */
    public String getUsername() {
        return TextUtils.isEmpty(username) ? displayname : username;
    }

    private String key() {
        return TextUtils.isEmpty(userguid) ? sequenceid : userguid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserBean && TextUtils.equals(key(), ((UserBean) o).key());
    }

    @Override
    public int hashCode() {
        return key() == null ? 0 : key().hashCode();
    }
}
