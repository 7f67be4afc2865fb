/*
 * Listener for the start and success of an image load. SimpleImageListener gives an empty onStart,
 * so subclasses need only onSuccess.
 */
package app.ejs.imageload;

public interface ImageListener {

    /**
     * 图片开始加载时调用
     */
    void onStart();

    /**
     * 图片加载成功时调用
     */
    void onSuccess();

    abstract class SimpleImageListener implements ImageListener{
        @Override
        public void onStart() {

        }
    }
}
