/*
 * A Builder collects a title, a message and up to three buttons, and turns them into a platform
 * AlertDialog on each create(). The setters only store values. Nothing reaches AlertDialog.Builder
 * until create(), so setters called after one create() change only the dialogs built later.
 */
package e.frame.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog builder that can be changed and shown again: each create() builds a new dialog from the
 * current settings; a button with null text is left out.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String neutralText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Passing null text drops a button set earlier, because create() skips null texts; a null
         * listener is allowed, and the click still dismisses the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            // Not cancelable: Back and outside touches don't close the dialog, so a dialog built
            // with no button text has no way for the user to dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false);
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (neutralText != null) {
                builder.setNeutralButton(neutralText, neutralListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            // Each call returns a new dialog that is not yet shown; the caller shows it.
            return builder.create();
        }
    }
}
