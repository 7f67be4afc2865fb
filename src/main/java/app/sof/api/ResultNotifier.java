/*
 * Declares how a process result with its error code and message is reported, and how a handle is
 * released.
 */
package app.sof.api;

public interface ResultNotifier {
    void notifyResult(String processType, Long handleId, String detail, String appFilePath, Long errorCode, String errorMsg, Long reserved);
    void releaseHandle(Long handle);
}
