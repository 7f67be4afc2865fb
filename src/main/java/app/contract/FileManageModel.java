package app.contract;

import core.net.ResponseCallback;

import java.io.File;
import java.util.List;

/**
 * The files of "my files", one list per tab (newest first).
 */
public interface FileManageModel {
    /**
     * Reads the tabs' folders again.
     */
    void scanFiles();

    String getTitle();

    List<List<File>> getTabs();

    /**
     * Reads the folders again, as scanFiles.
     */
    void reset();

    /**
     * Whether the page was opened to pick a file (extra "isSelect").
     */
    boolean isSelectMode();

    /**
     * Deletes the files and takes them out of the tabs; fails when a file could not be deleted.
     */
    void deleteFiles(List<File> files, ResponseCallback<Object> callback);

    /**
     * The folders of the tabs (the roots of the search page).
     */
    String[] getPaths();

    /**
     * Copies the handed-over file (SendFileHelper) into "my files"; answers the tab index (Integer) showing it.
     */
    void saveToMyFiles(ResponseCallback<Object> callback);
}
