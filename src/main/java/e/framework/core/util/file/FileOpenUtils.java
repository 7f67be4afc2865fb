package e.framework.core.util.file;

import android.app.Activity;
import android.content.Context;

import com.quaralia.app.widget.sendto.SendToActivity;

import app.sendto.SendFileHelper;
import core.util.file.FileUtils;

import java.io.File;

/**
 * Open or send a local file.
 */
public class FileOpenUtils {
    /**
     * Opens the file in an app that shows its type (FileUtils.openFile); false when none can.
     */
    public static boolean openFile(Activity activity, File file) {
        return FileUtils.openFile(activity, file);
    }

    /**
     * Hands the file to the send-to page (a chat of the IM plugin).
     */
    public static void sendFile(Context context, File file) {
        SendFileHelper.getInstance().clearSendFilePath();
        SendFileHelper.getInstance().sendFilePath = file.getAbsolutePath();
        SendToActivity.go(context);
    }
}
