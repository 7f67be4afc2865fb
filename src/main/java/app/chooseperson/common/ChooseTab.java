package app.chooseperson.common;

/**
 * The pages of the person chooser.
 */
public enum ChooseTab {
    Main, Organization, PublicGroup, MyGroup, MyDept, Range, ChatGroup
}
