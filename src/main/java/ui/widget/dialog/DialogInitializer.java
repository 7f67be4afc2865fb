package ui.widget.dialog;

import android.view.View;

/**
 * Holder of the callback that fills a dialog fragment's content once its view exists.
 */
public final class DialogInitializer {
    private DialogInitializer() {
    }

    public interface Callback<T> {
        void init(T fragment, View view);
    }
}
