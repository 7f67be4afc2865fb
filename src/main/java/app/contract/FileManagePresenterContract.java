/*
 * Declares the calls the "my files" screen makes on its presenter: switching tabs, check mode,
 * item taps and menus, deletion, search, reloading and returning a chosen path.
 */
package app.contract;

import java.io.File;
import java.util.List;

/**
 * Presenter of "my files" (FileManageActivity).
 */
public interface FileManagePresenterContract {
    void start();

    int getCurrentTab();

    void reload();

    void setCheckMode(boolean checkMode);

    void onItemClick(int position);

    void showItemMenu(int position);

    void deleteFiles(List<File> files);

    void openSearch(boolean checkMode);

    void returnFilePath(String path);

    void refreshList();

    void switchTab(int toTab);
}
