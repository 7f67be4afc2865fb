/*
 * Builds a status page in code: a centred text chosen from the "status" argument, or taken from
 * "str1", above a retry button. The retry listener can be set before or after the view exists.
 * setOnRetryClickListener stores it and, once onCreateView has made the button, applies it and
 * shows the button only while the listener is non-null. onDestroyView drops the button reference,
 * so a later call only stores the listener for the next view.
 */
package platform.frame.app.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * Status page: int argument "status" (1 no content, 2 no network, 3 load failure), optional string
 * argument "str1" replacing the text; a retry button while a retry listener is set.
 */
public class MainStatusFragment extends Fragment {
    /**
     * Kept so that a listener set before the view exists is applied by onCreateView.
     */
    public View.OnClickListener retryListener;
    public Button retryButton;

    public MainStatusFragment() {
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.retryListener = listener;
        if (retryButton != null) {
            retryButton.setOnClickListener(listener);
            // A null listener hides the button entirely (GONE), so it takes no space in the
            // vertical layout.
            retryButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments an empty Bundle is used, so status falls back to 3 and the
        // load-failure text is shown.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        int status = args.getInt("status", 3);
        String text = args.getString("str1");
        if (text == null) {
            // Any status other than 1 or 2, for example 0 or 7, picks the load-failure text.
            text = getString(status == 1 ? R.string.frm_status_empty
                    : status == 2 ? R.string.frm_status_no_network : R.string.frm_status_error);
        }
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView textView = new TextView(inflater.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        layout.addView(textView);
        retryButton = new Button(inflater.getContext());
        retryButton.setText(R.string.frm_status_retry);
        layout.addView(retryButton);
        // Re-applies the stored listener to the new button; with none set, the button starts GONE.
        setOnRetryClickListener(retryListener);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setOnRetryClickListener after the view is gone does not touch a detached
        // button; retryListener is kept for the next view.
        retryButton = null;
    }
}
