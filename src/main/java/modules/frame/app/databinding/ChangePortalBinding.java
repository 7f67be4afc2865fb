/*
 * Inflates layout change_portal and looks up its close button, panel and sticky section list once,
 * so callers hold typed references. The layout's root must be a FrameLayout, or the cast in
 * inflate throws ClassCastException.
 */
package modules.frame.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.widget.section.QMUIStickySectionLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * View binding of layout change_portal (the portal switcher drawer).
 */
public class ChangePortalBinding {
    public final FrameLayout root;
    public final View closeButton;
    public final LinearLayout panel;
    public final QMUIStickySectionLayout sectionLayout;

    private ChangePortalBinding(FrameLayout root) {
        this.root = root;
        closeButton = root.findViewById(R.id.close_button);
        panel = root.findViewById(R.id.panel);
        sectionLayout = root.findViewById(R.id.section_layout);
    }

    public FrameLayout getRoot() {
        return root;
    }

    public static ChangePortalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attach false, inflate returns the layout root itself and still takes layout params
        // from parent. It is added by hand only when asked, and then parent must be non-null.
        View view = inflater.inflate(R.layout.change_portal, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new ChangePortalBinding((FrameLayout) view);
    }
}
