/*
 * Builds a status view inside the given frame on the first showStatus call, then switches between
 * that view and the content by flipping visibility. The image and text views are created together
 * once and reused on every later call. The content view may be null, and then only the frame is
 * shown or hidden. showContent and hideStatus do the same thing.
 */
package base.framework.ui.page.control;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ui.base.page.BaseView;

/**
 * Status page (empty, error) of a page: an image and a text shown in a frame in place of the content.
 */
public class PageControlHelper {
    public final BaseView pageControl;
    public final FrameLayout statusFrame;
    public final View content;
    public ImageView imageView;
    public TextView textView;

    public PageControlHelper(BaseView pageControl, FrameLayout statusFrame, View content) {
        this.pageControl = pageControl;
        this.statusFrame = statusFrame;
        this.content = content;
    }

    /**
     * Shows the image (0 for none) and the text, and hides the content.
     */
    public void showStatus(int imageRes, String text) {
        // Checking textView alone is enough because both views are created in this one block, so a
        // second call only updates the existing views.
        if (textView == null) {
            LinearLayout box = new LinearLayout(statusFrame.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            imageView = new ImageView(statusFrame.getContext());
            textView = new TextView(statusFrame.getContext());
            textView.setTextColor(Color.GRAY);
            textView.setGravity(Gravity.CENTER);
            box.addView(imageView);
            box.addView(textView);
            // The box spans the frame's width and is centred vertically in it.
            statusFrame.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (imageRes != 0) {
            imageView.setImageResource(imageRes);
        }
        // An imageRes of 0 skips setImageResource but still hides the image view, so an image from
        // an earlier call is not left showing.
        imageView.setVisibility(imageRes != 0 ? View.VISIBLE : View.GONE);
        textView.setText(text);
        statusFrame.setVisibility(View.VISIBLE);
        if (content != null) {
            content.setVisibility(View.GONE);
        }
    }

    public void hideStatus() {
        // The built views stay in the frame, so the next showStatus reuses them instead of adding
        // a second box.
        statusFrame.setVisibility(View.GONE);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    public void showContent() {
        hideStatus();
    }
}
