/*
 * Declares how a document result is reported by path and error code, and how a document handle is
 * released.
 */
package app.sof.api;

public interface DocumentNotifier {
    void notifyDocumentResult(String filePath, String processType, Long errorCode, String errorMsg, Long extra, String userInfo, String outputPath);
    void releaseDocument(Long handleId);
}
