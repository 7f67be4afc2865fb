// Stand-in for the pages of the IM plugin "ccim" (chat, search, group, settings, PC logout).
package com.quaralia.ccim.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A plain page that names what the app asked the IM plugin for, e.g. "goChatting {method=goChatting,
 * name=李四, sequenceid=1002, usertype=1}".
 */
public class ImStandInActivity extends Activity {
    public static final String EXTRA_REQUEST = "im_request";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("IM (stand-in): " + getIntent().getStringExtra(EXTRA_REQUEST));
        setContentView(text);
    }
}
