/*
 * Builds and shows framework AlertDialogs and returns the dialog already shown, so callers can
 * dismiss it. The shorter overloads fill in defaults: a null title, cancelable true, and OK and
 * Cancel text from string resources. They all funnel into the eight-argument showConfirmDialog,
 * which adds each button only when its text is non-null. showDialog and show use their own
 * builders for custom-view and icon dialogs.
 */
package ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * Plain alert dialogs. A null listener just closes the dialog; a null button text leaves the
 * button out.
 */
public class DialogUtil {

    public static AlertDialog showListDialog(Context context, String title, boolean cancelable, String[] items,
                                             DialogInterface.OnClickListener listener) {
        // The items show as a list. A tap passes the tapped index to the listener as which, and
        // the dialog closes.
        return new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable)
                .setItems(items, listener).show();
    }

    public static AlertDialog showListDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        // No title, and the dialog can be cancelled with back or an outside tap.
        return showListDialog(context, null, true, items, listener);
    }

    /**
     * One-button dialog.
     */
    public static AlertDialog showConfirm(Context context, String title, String msg, boolean cancelable,
                                          DialogInterface.OnClickListener ok) {
        // A null cancelText leaves out the negative button, so only OK appears.
        return showConfirmDialog(context, title, msg, cancelable, context.getString(R.string.frm_ui_ok), null, ok, null);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String msg,
                                                DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Keeps the dialog cancelable and adds both OK and Cancel buttons.
        return showConfirmDialog(context, title, msg, true, ok, cancel);
    }

    public static AlertDialog showConfirmDialog(Context context, String msg, DialogInterface.OnClickListener ok,
                                                DialogInterface.OnClickListener cancel) {
        return showConfirmDialog(context, null, msg, true, ok, cancel);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String msg, boolean cancelable,
                                                DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Button labels come from the frm_ui_ok and frm_ui_cancel resources, so both buttons are
        // always present on this path.
        return showConfirmDialog(context, title, msg, cancelable, context.getString(R.string.frm_ui_ok),
                context.getString(R.string.frm_ui_cancel), ok, cancel);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String msg, boolean cancelable,
                                                String okText, String cancelText,
                                                DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // The title is set without a check. The ok and cancel listeners may be null, and the
        // buttons still appear whenever their text is given.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setCancelable(cancelable);
        if (okText != null) {
            builder.setPositiveButton(okText, ok);
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancel);
        }
        return builder.show();
    }

    /**
     * Dialog around a custom view.
     */
    public static AlertDialog showDialog(Context context, String title, boolean cancelable, View content, int gravity,
                                         String positive, String negative, DialogInterface.OnClickListener ok,
                                         DialogInterface.OnClickListener cancel) {
        // The content view takes the message's place. Buttons follow the same null-text rule as
        // showConfirmDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(content)
                .setCancelable(cancelable);
        if (positive != null) {
            builder.setPositiveButton(positive, ok);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, cancel);
        }
        return builder.show();
    }

    public static AlertDialog showAlert(Context context, String title, String msg, DialogInterface.OnClickListener ok) {
        // Same as showConfirm with cancelable fixed to true.
        return showConfirm(context, title, msg, true, ok);
    }

    /**
     * Icon dialog with one (buttonNum 0) or two buttons; the second is the neutral button (BUTTON_NEUTRAL, -3).
     */
    public static AlertDialog show(Activity activity, int icon, int style, int buttonNum, String title, String msg,
                                   boolean cancelable, String okText, DialogInterface.OnClickListener ok,
                                   DialogInterface.OnClickListener cancel, DialogInterface.OnDismissListener dismiss) {
        // The positive button is added unconditionally with okText, and the dismiss listener runs
        // however the dialog closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setCancelable(cancelable).setPositiveButton(okText, ok).setOnDismissListener(dismiss);
        // 0 is never a valid resource id, so it means no icon.
        if (icon != 0) {
            builder.setIcon(icon);
        }
        // Any positive buttonNum adds the Cancel-labelled neutral button wired to cancel. 0 or a
        // negative value keeps the single OK button.
        if (buttonNum > 0) {
            builder.setNeutralButton(activity.getString(R.string.frm_ui_cancel), cancel);
        }
        return builder.show();
    }
}
