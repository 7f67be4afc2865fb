package com.quaralia.app.widget.sendto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.quaralia.app.view.InitActivity;

import app.sendto.SendFileHelper;
import core.util.common.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry of a file shared from another app (ACTION_SEND with EXTRA_STREAM): copies it into the cache, hands its
 * path to {@link SendFileHelper} and starts the app at its splash, whose send-to branch opens the send-to page.
 */
public class SendFileEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        File file = uri == null ? null : copy(uri);
        if (file != null) {
            SendFileHelper.getInstance().sendFilePath = file.getAbsolutePath();
            startActivity(new Intent(this, InitActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }

    /** The shared content as a file of the cache folder "share", under its own name; null when unreadable. */
    public File copy(Uri uri) {
        if (isPrivateFile(uri)) {
            return null;
        }
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // file:// and providers without a display name keep the last path segment
        }
        File dir = new File(PathUtils.getCachePath(0), "share");
        dir.mkdirs();
        File file = new File(dir, new File(TextUtils.isEmpty(name) ? "file" : name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    private boolean isPrivateFile(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String data = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(data) || path.startsWith(data + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
}
