package core.util.file;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import mobile.platform.core.utils.helper.FileHelper;

import java.io.File;
import java.util.Locale;

/**
 * Opening, measuring and deleting files and folders.
 */
public class FileUtils {

    /**
     * Opens the file in an app that views its type (FileProvider "&lt;package&gt;.frm.fileprovider" from API 24 on);
     * false when the file is missing or no app can open it.
     */
    public static boolean openFile(Activity activity, File file) {
        if (activity == null || file == null || !file.isFile()) {
            return false;
        }
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".frm.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Deletes a folder with everything in it (or a single file).
     */
    public static void deleteDir(File dir) {
        FileHelper.deleteFile(dir);
    }

    /**
     * "512B", "1.50K", "12.30M", ...
     */
    public static String formatSize(long size) {
        return FileHelper.formatFileSize(size);
    }

    /**
     * Total size of the files below a folder (a file's own length; 0 for null or a missing path).
     */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }
}
