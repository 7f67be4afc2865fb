package app.contract;

/**
 * Presenter of the file download page.
 */
public interface FilePreviewContract {
    void start();

    /**
     * Starts the download again (after a pause or a failure).
     */
    void reStart();

    void pause();

    /**
     * Opens the downloaded file.
     */
    void checkOpenFile();

    /**
     * Hands the downloaded file to the send-to page.
     */
    void openFile();

    void onDestroy();
}
