/*
 * Dialog built in code rather than from a layout file: a white vertical panel holding an icon, a
 * message, a horizontal progress bar with a maximum of 100 and a grey text line. setProgress moves
 * the bar and writes the percentage of getMax together with the total size. reset clears both for
 * a new download.
 */
package mobile.platform.ui.widget.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Download progress: icon, message, a bar out of getMax() and "percent / total" text.
 */
public class DownloadProgressDialog extends Dialog {
    private final ImageView iconView;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final TextView progressText;

    public DownloadProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20dp converted to pixels. It is used as the panel padding, halved around the message,
        // and twelve times over (240dp) as the bar width.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        layout.addView(iconView);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#222222"));
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        layout.addView(messageView);
        // The horizontal style gives a determinate bar; the default progress bar style is a
        // spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams(pad * 12, LinearLayout.LayoutParams.WRAP_CONTENT));
        progressText = new TextView(context);
        progressText.setTextColor(Color.parseColor("#888888"));
        layout.addView(progressText);
        setContentView(layout);
    }

    public void setIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void reset() {
        // Leaving indeterminate mode is needed, or the zero progress would not be shown.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        progressText.setText("");
    }

    /**
     * @param progress  progress out of getMax()
     * @param totalSize size of the whole file, shown as is (MB)
     */
    public void setProgress(int progress, double totalSize) {
        progressBar.setIndeterminate(false);
        progressBar.setProgress(progress);
        // Multiplying before the integer division keeps precision: 37 of 100 gives 37%, and 5 of
        // 200 gives 2%. A totalSize of 12.5 shows as 12.50M. Locale.ROOT keeps a point as the
        // decimal mark.
        progressText.setText(String.format(Locale.ROOT, "%d%%  %.2fM", progress * 100 / getMax(), totalSize));
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    public int getMax() {
        return progressBar.getMax();
    }
}
