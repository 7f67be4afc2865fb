package com.quaralia.app.widget.chooseperson.bean;

/**
 * Selection state of a chooser entry (left out of the chooser's result JSON).
 */
public class Selectable {
    public boolean selected;
    /**
     * False for a user the caller disabled.
     */
    public boolean canSelect = true;
}
