package com.quaralia.core.util.device;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import okio.BufferedSource;
import okio.Okio;
import platform.mobile.core.application.AppContext;

/**
 * A square photo from the camera or the album, cut from the middle of the picture and scaled to setSize
 * pixels, saved as a JPEG in the cache folder (frm_photo/head.jpg). The camera writes through the FileProvider
 * "&lt;package&gt;.frm.fileprovider" from API 24 on.
 */
public class PhotoHelper {
    public int size = 360;
    public File cameraFile;

    /**
     * Gets the finished photo.
     */
    public interface Callback {
        /**
         * @param path the JPEG file; it is missing when the picture could not be read
         */
        void onUserChanged(String path);
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Opens the camera (asks for the camera permission first when it is not granted; the user then taps again).
     */
    public void takePhoto(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
            return;
        }
        cameraFile = new File(folder(activity), "camera.jpg");
        cameraFile.delete();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".frm.fileprovider", cameraFile)
                : Uri.fromFile(cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // no camera app: nothing to do
        }
    }

    /**
     * Opens the album; throws ActivityNotFoundException when there is none.
     */
    public void pickFromAlbum(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), requestCode);
    }

    public void handleCameraResult(Callback callback) {
        if (cameraFile == null) {
            cameraFile = new File(folder(AppContext.getContext()), "camera.jpg");
        }
        byte[] bytes = null;
        int rotation = 0;
        try (BufferedSource source = Okio.buffer(Okio.source(cameraFile))) {
            bytes = source.readByteArray();
            int orientation = new ExifInterface(cameraFile.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            // unreadable: the callback gets a missing file
        }
        callback.onUserChanged(save(cameraFile.getParentFile(), bytes, rotation));
    }

    public void handleAlbumResult(Context context, Intent data, Callback callback) {
        if (data == null || data.getData() == null) {
            return;
        }
        byte[] bytes = null;
        try (BufferedSource source = Okio.buffer(Okio.source(context.getContentResolver().openInputStream(data.getData())))) {
            bytes = source.readByteArray();
        } catch (Exception e) {
            // unreadable: the callback gets a missing file
        }
        callback.onUserChanged(save(folder(context), bytes, 0));
    }

    /**
     * Cuts, scales, turns and writes the picture; returns the path of head.jpg (missing on failure).
     */
    public final String save(File folder, byte[] bytes, int rotation) {
        File out = new File(folder, "head.jpg");
        out.delete();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (bytes != null) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return out.getAbsolutePath();
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (source == null) {
            return out.getAbsolutePath();
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale((float) size / side, (float) size / side);
        matrix.postRotate(rotation);
        Bitmap head = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2,
                side, side, matrix, true);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            head.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            out.delete();
        }
        return out.getAbsolutePath();
    }

    public static File folder(Context context) {
        File folder = new File(context.getCacheDir(), "frm_photo");
        folder.mkdirs();
        return folder;
    }
}
