/*
 * Static bridge handlers that each take the host, web view, JSON params and callback. The
 * certificate, key, signing, encryption and PIN handlers each build a new MobileshieldSDKUtil from
 * those four arguments and call one method on it. No helper state survives between those calls,
 * and the callback is handed to the helper rather than called here. compressImage re-encodes a
 * base64 data-URL image as JPEG. cleanCache and cleanCacheWithoutAlert clear the image-loader, web
 * and app caches. deleteUpFailed and saveUpFailed edit comma-separated ID lists kept in AppConfig
 * under a key chosen by the caller.
 */
package com.quaralia.app.plugin;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.webkit.WebView;

import com.quaralia.app.bzt.util.MobileshieldSDKUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.ejs.fragment.EjsFragmentHost;

import core.config.AppConfig;
import core.util.common.PathUtils;
import core.util.file.FileUtils;
import ui.widget.dialog.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class MobileshieldNewApi implements IBridgeImpl {

    public MobileshieldNewApi() {
    }

    public static void CNPay(EjsFragmentHost host, WebView view, JSONObject params, Callback callback) {
    }

    public static void dzyyzzCall(EjsFragmentHost host, WebView webView, JSONObject params, Callback callback) {
    }

    public static void reloadHomeView(EjsFragmentHost host, WebView view, JSONObject params, Callback callback) {
    }

    public static void showleft(EjsFragmentHost host, WebView webView, JSONObject params, Callback callback) {
    }

    public static void applyUserCert(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).applyUserCert();
    }

    public static void reApplyUserCert(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).reaApplyUserCert();
    }

    public static void applyEnterpriseCert(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).applyEnterpriseCert();
    }

    public static void reApplyEnterpriseCert(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).reApplyEnterpriseCert();
    }

    public static void exportUserCert(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).exportUserCert();
    }

    public static void deleteKey(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).deleteKey();
    }

    public static void signData(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).signData();
    }

    public static void signDataP7(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).signDataP7();
    }

    public static void blooenPriKeyDecrypt(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).booleanPriKeyDecrypt();
    }

    public static void priKeyDecrypt(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).priKeyDecrypt();
    }

    public static void pubKeyEncrypt(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).pubKeyEncrypt();
    }

    public static void getPinCacheStatus(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).getPinCacheStatus();
    }

    public static void setPinCacheStatus(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).setPinCacheStatus();
    }

    public static void getCertList(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).getCertList();
    }

    public static void getCertOperInstance(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).getCertOperInstance();
    }

    public static void getAsymmetricInstance(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).getAsymmetricInstance();
    }

    public static void getSerialList(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).getSerialList();
    }

    public static void getCertInfo(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).getCertInfo();
    }

    public static void getSignatureInstance(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).getSignatureInstance();
    }

    public static void modifyPIN(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).modifyPIN();
    }

    public static void exportExChangeUserCert(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).exportExChangeUserCert();
    }

    public static void updateCert(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).updateCert();
    }

    public static void delayCert(final EjsFragmentHost host, final WebView webView, final JSONObject params, final Callback callback) {
        (new MobileshieldSDKUtil(host, webView, params, callback)).delayCert();
    }

    public static void compressImage(EjsFragmentHost host, WebView webView, JSONObject params, Callback callback) {
        try {
            String image = params.optString("image");
            // Expects a data URL such as "data:image/png;base64,...". Text with no comma,
            // including a missing image field read as "", gives a one-element array, so parts[1]
            // throws and the catch reports failure.
            String[] parts = image.split(",");
            String base64Data = parts[1];
            // Malformed base64 makes Base64.decode throw IllegalArgumentException, which also ends
            // in the failure reply.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, so the compress call
            // then throws inside the try.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The output is always JPEG at quality 40 on the 0 to 100 scale, whatever the input
            // format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
            byte[] compressed = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT wraps the encoded text with line breaks, so the returned data URL
            // contains newlines.
            String result = "data:image/jpeg;base64," + Base64.encodeToString(compressed, Base64.DEFAULT);
            JSONObject resultJson = new JSONObject();
            resultJson.put("image", result);
            callback.applySuccess(resultJson);
        } catch (Exception e) {
            callback.applyFail("图片压缩失败");
        }

    }

    public static void cleanCache(final EjsFragmentHost host, final WebView webView, JSONObject params, Callback callback) {
        // Both sizes are measured before asking, so the confirm prompt can show them.
        String imageCacheSize = FileUtils.formatSize(FileUtils.getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        String webCacheSize = PathUtils.getWebCacheSize();
        // The no-cache toast appears only when both formatted sizes equal "0B"; otherwise the
        // confirm dialog is shown.
        if ("0B".equals(imageCacheSize) && "0B".equals(webCacheSize)) {
            host.getPageControl().showToast(host.getPageControl().getContext().getString(R.string.no_cache));
        } else {
            // Clearing runs only from the confirm button; the cancel listener is null, so
            // cancelling clears nothing.
            DialogUtil.showConfirmDialog(webView.getContext(), webView.getContext().getString(R.string.set_clear_cache_confirm), String.format(webView.getContext().getString(R.string.set_clear_cache_prompt), imageCacheSize, webCacheSize), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                    PathUtils.clearWebCache();
                    // Deletes the whole app cache directory after the library-level clears have
                    // run.
                    FileUtils.deleteDir(new File(webView.getContext().getCacheDir().getAbsolutePath()));
                    // deleteDatabase returns false rather than throwing when the named database
                    // does not exist.
                    webView.getContext().deleteDatabase("webview.db");
                    webView.getContext().deleteDatabase("webviewCache.db");
                    host.getPageControl().showToast(host.getPageControl().getContext().getString(R.string.set_clear_cache_success));
                }
            }, (DialogInterface.OnClickListener) null);
        }

    }

    /**
     * Runs the same clearing steps as cleanCache's confirm button, without the size check or
     * dialog, and then reports success.
     */
    public static void cleanCacheWithoutAlert(EjsFragmentHost host, WebView webView, JSONObject params, Callback callback) {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        PathUtils.clearWebCache();
        FileUtils.deleteDir(new File(webView.getContext().getCacheDir().getAbsolutePath()));
        webView.getContext().deleteDatabase("webview.db");
        webView.getContext().deleteDatabase("webviewCache.db");
        callback.applySuccess();
    }

    // Removes certID from the comma-separated list stored under listName
    public static void deleteUpFailed(EjsFragmentHost host, WebView webView, JSONObject params, Callback callback) {
        String certId = params.optString("certID");
        String listName = params.optString("listName");
        String savedList = AppConfig.getString(listName);
        String remaining = "";
        // An empty stored list is written back as empty, whatever certID was given.
        if (savedList.equals("")) {
            AppConfig.setConfigValue(listName, "");
        } else {
            String[] ids = savedList.split(",");

            // Keeps the order and drops every entry equal to certID, so "a,b,a,c" minus "a" gives
            // "b,c". Empty entries also vanish: keeping one leaves remaining empty, so the next
            // entry is added without a comma.
            for (int i = 0; i < ids.length; ++i) {
                if (!certId.equals(ids[i])) {
                    if (remaining.isEmpty()) {
                        remaining = remaining + ids[i];
                    } else {
                        remaining = remaining + "," + ids[i];
                    }
                }
            }

            AppConfig.setConfigValue(listName, remaining);
        }
        // Success is reported whether or not certID was in the list.
        callback.applySuccess();

    }

    // Appends certID to the comma-separated list stored under listName unless it is already there
    public static void saveUpFailed(EjsFragmentHost host, WebView webView, JSONObject params, Callback callback) {
        String certId = params.optString("certID");
        String listName = params.optString("listName");
        String savedList = AppConfig.getString(listName);
        boolean exists = false;
        // With no stored list, certID becomes the whole list, even when certID is empty.
        if (savedList.equals("")) {
            AppConfig.setConfigValue(listName, certId);
        } else {
            String[] ids = savedList.split(",");

            // The loop only sets the flag and runs to the end without breaking.
            for (int i = 0; i < ids.length; ++i) {
                if (certId.equals(ids[i])) {
                    exists = true;
                }
            }

            // For example, "a,b" plus "c" stores "a,b,c", while "a,b" plus "b" leaves the stored
            // value unchanged.
            if (!exists) {
                certId = savedList + "," + certId;
                AppConfig.setConfigValue(listName, certId);
            }
        }
        // Success is reported whether the ID was added or was already present.
        callback.applySuccess();

    }
}
