/*
 * A horizontal row built in code from an icon and a label, padded 16 dp on every side and at least
 * 280 dp wide. Callers set the label through setText and the image through getIvIcon.
 */
package com.quaralia.app.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.core.util.display.DensityUtils;

/**
 * One option of the new-device verification chooser: an icon and its text in a row.
 */
public class OtherLoginWayItemView extends LinearLayout {
    public final ImageView ivIcon;
    public final TextView tvText;

    public OtherLoginWayItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One 16 dp value serves as the padding on every side and as the gap between icon and
        // label.
        int pad = DensityUtils.dp2px(context, 16f);
        setPadding(pad, pad, pad, pad);
        setMinimumWidth(DensityUtils.dp2px(context, 280f));
        ivIcon = new ImageView(context);
        // The icon is a 32 dp square, e.g. 96 px at a density of 3.
        int icon = DensityUtils.dp2px(context, 32f);
        addView(ivIcon, new LayoutParams(icon, icon));
        tvText = new TextView(context);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvText.setTextColor(Color.parseColor("#2E3033"));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = pad;
        addView(tvText, textParams);
    }

    public void setText(String text) {
        tvText.setText(text);
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }
}
