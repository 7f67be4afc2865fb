package com.quaralia.app.widget.chooseperson.bean;

import android.text.TextUtils;

/**
 * A chat group (groupid) or a chat room (roomid); equal when both ids are.
 */
public class ChatGroupBean {
    public String groupid;
    public String groupname;
    public String roomid;
    public String roomname;

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatGroupBean && TextUtils.equals(groupid, ((ChatGroupBean) o).groupid)
                && TextUtils.equals(roomid, ((ChatGroupBean) o).roomid);
    }

    @Override
    public int hashCode() {
        return (groupid + "/" + roomid).hashCode();
    }
}
