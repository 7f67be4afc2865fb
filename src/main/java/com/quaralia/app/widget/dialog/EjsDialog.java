/*
 * A DialogFragment that shows a web page in a WebView of fixed height, between a title and two
 * buttons. Callers chain setup and the two listener setters, then call showDialog. onCreateDialog
 * reads those fields only when the dialog is built, so they must be set before it is shown.
 */
package com.quaralia.app.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog showing a web page (e.g. the privacy terms) with two buttons.
 */
public class EjsDialog extends DialogFragment {
    private String title;
    private String url;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Stores the texts and URL for onCreateDialog and applies cancelable at once. It returns this,
     * so the listener setters can be chained after it.
     */
    public EjsDialog setup(String title, String url, String positiveText, String negativeText, boolean cancelable) {
        this.title = title;
        this.url = url;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        setCancelable(cancelable);
        return this;
    }

    public EjsDialog setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public EjsDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // The height is 300 dp converted to pixels, e.g. a density of 2.0 gives 600 px; the width
        // fills the dialog.
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (300 * getResources().getDisplayMetrics().density)));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // A null url leaves the WebView blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        // Null listeners are passed through; the buttons still show and a click only dismisses the
        // dialog.
        return new AlertDialog.Builder(requireContext()).setTitle(title).setView(webView)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener).create();
    }
}
