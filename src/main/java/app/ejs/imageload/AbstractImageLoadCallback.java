/*
 * Base ImageLoadCallback whose onStart does nothing, so subclasses implement only the loaded and
 * error callbacks.
 */
package app.ejs.imageload;

public abstract class AbstractImageLoadCallback implements ImageLoadCallback {
    @Override
    public void onStart() {
        //默认不处理
    }
}
