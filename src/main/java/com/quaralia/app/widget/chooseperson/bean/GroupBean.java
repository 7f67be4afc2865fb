package com.quaralia.app.widget.chooseperson.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An address group (my groups, public groups) with the members loaded so far.
 */
public class GroupBean {
    public String groupguid;
    public String groupname;
    /**
     * Number of members, as a string ("0" = none).
     */
    public String addresscount;
    public List<GroupUserBean> groupUsers = new ArrayList<>();
}
