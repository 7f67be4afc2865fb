package com.quaralia.app.widget.previewfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * Online preview of a file: the preview page (previewUrl) in a WebView, titled with the file name. The page itself
 * fetches the file, so url, type and the flag are not needed here.
 */
public class PreviewFileActivity extends FrmBaseActivity {

    public static void go(Context context, String previewUrl, String fileName, String url, String type, boolean flag) {
        context.startActivity(new Intent(context, PreviewFileActivity.class).putExtra("previewUrl", previewUrl)
                .putExtra("filename", fileName));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_preview_file_activity);
        String name = getIntent().getStringExtra("filename");
        setTitle(name == null ? getString(R.string.frm_preview_title) : name);
        ((WebView) findViewById(R.id.frm_wv_preview)).loadUrl(getIntent().getStringExtra("previewUrl"));
    }
}
