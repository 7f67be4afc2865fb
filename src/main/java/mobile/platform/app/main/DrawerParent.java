package mobile.platform.app.main;

/**
 * An activity with a side drawer that its fragments may open and close.
 */
public interface DrawerParent {
    boolean isOpen();

    void openDrawer();

    void closeDrawer();
}
