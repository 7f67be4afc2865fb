/*
 * Callbacks through which the download presenter shows file details, progress, pause and
 * completion.
 */
package app.contract;

/**
 * The file download page.
 */
public interface FileView {
    void setFileInfo(String fileName, String size);

    void showDownloading();

    void showProgress(long sofar, long total, String speed);

    void showPaused();

    void showComplete();
}
