package app.ejs.imageload;

import android.graphics.Bitmap;

/**
 * Implementors must handle both outcomes; AbstractImageLoadCallback makes onStart optional.
 */
public interface ImageLoadCallback {

    /**
     * 图片开始加载时调用
     */
    void onStart();

    /**
     * 图片加载成功时调用
     */
    void onImageLoaded(Bitmap bitmap, boolean isComplete);

    /**
     * 图片加载失败时调用
     * @param code   错误的code
     * @param msg    失败信息
     */
    void onLoadError(int code, String msg);

}
