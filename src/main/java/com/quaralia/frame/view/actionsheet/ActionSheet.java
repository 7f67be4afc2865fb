/*
 * show() builds a bottom-anchored dialog from plain TextViews each time it runs: an optional grey
 * title row, one black row per item and a cancel row, each padded by 14dp. Items build up through
 * setItems or addItem, and the shown flag links the two: show() sets it, so the list survives
 * repeated show() calls until new items arrive. Tapping an item dismisses the dialog, then reports
 * the item's position to the listener that was captured when show() ran.
 */
package com.quaralia.frame.view.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.core.util.display.DensityUtils;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Menu that slides up from the bottom: an optional title, the items and a cancel row. One sheet may
 * be shown again and again: show() shows the same items again, while the first addItem after a show
 * starts a new list (setItems always replaces it).
 */
public class ActionSheet {
    public interface OnActionSheetClickListener {
        void onItemClick(int index, View v);
    }

    public final Activity activity;
    public final List<String> items = new ArrayList<>();
    public String title;
    public OnActionSheetClickListener listener;
    /**
     * Holds the dialog from the latest show(); the row click handlers read this field when tapped,
     * not when they are built.
     */
    public Dialog dialog;
    /** The items were shown: the next addItem starts a new list. */
    public boolean shown;

    public ActionSheet(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Replaces the items.
     */
    public void setItems(String... items) {
        this.items.clear();
        this.items.addAll(Arrays.asList(items));
        // Cleared so that a later addItem appends to these items instead of wiping them.
        shown = false;
    }

    public void addItem(String item) {
        // Example: setItems("A","B"), show(), addItem("C") leaves only [C]; with no show() in
        // between the list would be [A, B, C].
        if (shown) {
            items.clear();
            shown = false;
        }
        items.add(item);
    }

    public void setOnItemClickListener(OnActionSheetClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            // The title row gets no click listener, so tapping it does nothing; a null or empty
            // title adds no row.
            box.addView(row(title, Color.GRAY, null));
        }
        // Captured now, so a setOnItemClickListener call after show() does not change this
        // dialog's behaviour.
        final OnActionSheetClickListener clickListener = listener;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            box.addView(row(items.get(i), Color.BLACK, v -> {
                dialog.dismiss();
                if (clickListener != null) {
                    // The index is the position in items; the title row is not counted.
                    clickListener.onItemClick(index, v);
                }
            }));
        }
        box.addView(row(activity.getString(R.string.frm_action_sheet_cancel), Color.BLACK, v -> dialog.dismiss()));
        shown = true;
        dialog = new Dialog(activity);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView row(String text, int color, View.OnClickListener click) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        // 14dp converted to pixels for the screen density and applied on all four sides.
        int pad = DensityUtils.dp2px(activity, 14);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(click);
        return view;
    }
}
