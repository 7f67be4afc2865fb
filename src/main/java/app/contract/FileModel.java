package app.contract;

/**
 * The file a download page fetches (from its intent).
 */
public interface FileModel {
    String getUrl();

    String getFileName();

    boolean isAutoStart();

    boolean isAutoOpen();

    /**
     * Storage type of PathUtils.getCachePath.
     */
    int getStorageType();

    /**
     * Folder below the cache path, ending with a separator (or empty).
     */
    String getSubPath();

    /**
     * True: download again even when the file is complete.
     */
    boolean isResumeDisabled();
}
