/*
 * Wraps an AlertDialog made by the nested DialogBuilder, which collects the activity, the title
 * and the confirm button. build adds a cancel button that only closes the dialog. The activity
 * must be set before build, since the default button texts are read from it.
 */
package lib.frame.app.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * A confirm dialog (title, confirm and cancel) made with DialogBuilder.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;

    /**
     * Private, so instances come only from DialogBuilder.build.
     */
    private ConfirmDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class DialogBuilder {
        private Activity activity;
        private String title;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public static DialogBuilder create() {
            return new DialogBuilder();
        }

        public DialogBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A null text shows the default confirm text.
         */
        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public ConfirmDialog build() {
            // activity is dereferenced here, so setActivity must be called before build.
            String ok = positiveText != null ? positiveText : activity.getString(R.string.frm_ui_ok);
            // A null listener on the negative button means pressing it only closes the dialog.
            return new ConfirmDialog(new AlertDialog.Builder(activity).setTitle(title)
                    .setPositiveButton(ok, positiveListener)
                    .setNegativeButton(activity.getString(R.string.frm_ui_cancel), null).create());
        }
    }
}
