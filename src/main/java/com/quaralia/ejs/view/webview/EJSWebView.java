/*
 * WebView subclass that adds no behaviour: its three constructors pass their arguments straight to
 * WebView's, so it can be created in code or inflated from XML.
 */
package com.quaralia.ejs.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of an H5 page.
 */
public class EJSWebView extends WebView {

    public EJSWebView(Context context) {
        super(context);
    }

    public EJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EJSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
