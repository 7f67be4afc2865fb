/*
 * A row of COUNT digit boxes with a full-size EditText laid over them that holds the real input.
 * The EditText draws no text, cursor or background, so only the boxes show. Each text change
 * copies the characters into the boxes, one per box, then tells the listener when the code is full
 * or empty. Callers read the code with getEditContent and start over with reset.
 */
package com.quaralia.app.widget.verifycode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.core.util.display.DensityUtils;

/**
 * Input of a numeric code of COUNT digits, one box per digit. The digits are typed into a
 * transparent EditText lying over the boxes; the listener hears when all boxes are filled and
 * when the input becomes empty.
 */
public class VerifyCodeView extends FrameLayout {
    /**
     * Sets both the number of boxes and the input's length limit, so the two always match.
     */
    public static final int COUNT = 6;

    public interface InputCompleteListener {
        void onInputComplete();

        void onInputCleared();
    }

    /**
     * Box i shows character i of the input.
     */
    public final TextView[] boxes = new TextView[COUNT];
    public final EditText editText;
    /**
     * May be null; afterTextChanged sends no notice until a listener is set.
     */
    public InputCompleteListener listener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // 6 dp serves as each box's side margin and its corner radius, so neighbouring boxes sit
        // 12 dp apart.
        int gap = DensityUtils.dp2px(context, 6f);
        for (int i = 0; i < COUNT; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            boxes[i].setTextColor(Color.parseColor("#2E3033"));
            GradientDrawable border = new GradientDrawable();
            border.setStroke(DensityUtils.dp2px(context, 1f), Color.parseColor("#9AA0A6"));
            border.setCornerRadius(gap);
            boxes[i].setBackground(border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 42f), DensityUtils.dp2px(context, 50f));
            params.leftMargin = gap;
            params.rightMargin = gap;
            row.addView(boxes[i], params);
        }
        // The row is added first, so the EditText added after it lies on top and takes the taps
        // and focus.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the input at COUNT characters, so the boxes never overflow and a
        // longer paste is cut.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        editText.setBackground(null);
        // Transparent text and no cursor hide the EditText, while it still keeps focus and takes
        // input.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refills every box on each change, so deleting also empties the trailing boxes;
                // e.g. input "123" fills boxes 0–2 and clears 3–5.
                for (int i = 0; i < COUNT; i++) {
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (listener == null) {
                    return;
                }
                // Complete fires on each change that leaves exactly COUNT digits, cleared only
                // when the text becomes empty; lengths in between send no notice.
                if (s.length() == COUNT) {
                    listener.onInputComplete();
                } else if (s.length() == 0) {
                    listener.onInputCleared();
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * The digits entered so far.
     */
    public String getEditContent() {
        return editText.getText().toString();
    }

    /**
     * Puts text (normally "") in the input and opens the keyboard for a new code.
     */
    public void reset(Context context, String text) {
        // Setting the text runs afterTextChanged, so a reset with "" also fires onInputCleared
        // when a listener is set.
        editText.setText(text);
        editText.requestFocus();
        // The keyboard is requested only when the input service exists; SHOW_IMPLICIT is a hint
        // the system may ignore.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
