package app.contract;

import java.io.File;
import java.util.List;

/**
 * The list side of "my files": one file list per tab.
 */
public interface FileManageViewContract {
    void setTitle(String title);

    void updateList(List<List<File>> tabs, int currentTab);

    void setCheckMode(boolean checkMode, int currentTab);

    void clearCheckedItems();

    /**
     * Called before the presenter's current tab changes.
     */
    void onTabSwitch(int fromTab, int toTab, int itemCount);
}
