/*
 * Contract for the object that opens a file picker for a WebView, receives the picker's activity
 * result through onFileChooserResult, and releases its resources in onDestroy.
 */
package app.webview.bridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface WebFileChooserHandler {

    void openFileChooser(WebView webView,
                         ValueCallback<Uri[]> filePathCallback,
                         WebChromeClient.FileChooserParams fileChooserParams);

    void onFileChooserResult(int requestCode,int resultCode,Intent data);

    void onDestroy();
}
