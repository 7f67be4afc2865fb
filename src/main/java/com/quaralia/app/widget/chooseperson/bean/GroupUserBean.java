package com.quaralia.app.widget.chooseperson.bean;

/**
 * A member of an address group: a person who can be chosen.
 */
public class GroupUserBean extends UserBean {
}
