/*
 * Web page fragment that swaps the stock navigation bar for a custom search header inflated from
 * bjm_ejsfragment and relays header actions into the page as JavaScript calls. Tapping the cancel
 * text calls appCancel, focusing the search box calls headSearchTap, tapping the filter icon calls
 * showFilter, and pressing Enter calls headSearchValue with the typed text. The page can drive the
 * header back through setFilterBtn, showCancel and setSearchText, which switch the right-hand
 * button between the filter icon and the cancel text and fill the search box. newZTBInstance lets
 * an ejs_pagestyle query parameter in the page URL override the bean's page style.
 */
package com.quaralia.app.project.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaralia.arcface.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.NbImageView;

import app.ejs.fragment.EjsFragment;
import core.util.common.ColorUtils;
import frame.platform.core.util.device.InputMethodUtils;
import app.core.util.device.RomUtils;

public class BJMEJSFragment extends EjsFragment implements View.OnKeyListener {
    public LinearLayout topLinearLayout, root;
    public EditText etKeyWord;
    public ImageView iv_voice, iv_head;
    public DrawableText nbRightTv1;
    public NbImageView nbRightIv1;

    /**
     * The bean's own pageStyle is passed to ColorUtils.parseInt as the second argument, so it is
     * used whenever the URL has no non-empty ejs_pagestyle; a URL ending in ?ejs_pagestyle=2 hands
     * "2" to the parser instead.
     */
    public static BJMEJSFragment newZTBInstance(EJSBean bean) {
        BJMEJSFragment fragment = new BJMEJSFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable("bean", bean);
        int pageStyle = bean.pageStyle;
        Uri uri = Uri.parse(bean.pageUrl);
        if (uri != null) {
            String pageStyleString = uri.getQueryParameter("ejs_pagestyle");
            if (!TextUtils.isEmpty(pageStyleString)) {
                pageStyle = ColorUtils.parseInt(pageStyleString, pageStyle);
            }
        }
        bundle.putInt("pageStyle", pageStyle);

        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        root = pageControl.getRootView().findViewById(R.id.root_layout);
        // The default bar is removed only when it is root's first child, so other content at index
        // 0 is never dropped.
        if (root.getChildAt(0) == pageControl.getNavBar().getView()) {
            root.removeViewAt(0);
        }
        View topView = LayoutInflater.from(getContext())
                .inflate(com.quaralia.workplatform.dzjy.ytggzy.R.layout.bjm_ejsfragment, null);
        topLinearLayout = topView.findViewById(R.id.nbRoot);
        nbRightTv1 = topView.findViewById(R.id.nbRightTv1);
        iv_voice = (ImageView) topView.findViewById(R.id.iv_voice);
        iv_head = (ImageView) topView.findViewById(R.id.iv_head);
        // Clicking iv_voice empties the search box, and the TextWatcher below then hides iv_voice
        // again.
        iv_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etKeyWord.setText("");
            }
        });
        nbRightTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEjsWebView().loadUrl("javascript:appCancel()");

            }
        });
        etKeyWord = (EditText) topView.findViewById(R.id.etKeyWord);
        etKeyWord.setOnKeyListener(this);
        etKeyWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus notifies the page; losing focus sends nothing.
                if (hasFocus) {
                    getEjsWebView().loadUrl("javascript:headSearchTap()");
                }
            }
        });
        etKeyWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps iv_voice visible exactly while the box holds text.
                if (s.length() == 0) {
                    iv_voice.setVisibility(View.GONE);
                } else {
                    iv_voice.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nbRightIv1 = topView.findViewById(R.id.nbRightIv1);
        nbRightIv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEjsWebView().loadUrl("javascript:showFilter()");
            }
        });
        // Inserted at index 0 so the header sits above the web content in the slot the default bar
        // held.
        root.addView(topLinearLayout, 0);
        // Runs after the header is added to root, so it adjusts the layout params the header has
        // there.
        changeImmerHeight();
    }

    private void changeImmerHeight() {
        // Applies only when the page is immersive and the status bar can be drawn over (API 23 and
        // up, or MIUI or Flyme).
        if (pageControl.isImmersive()
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || RomUtils.isMiui() || RomUtils.isFlyme())) {
            int immerHeight = pageControl.getStatusBarHeight();

            LinearLayout.LayoutParams layoutParmas = (LinearLayout.LayoutParams) topLinearLayout.getLayoutParams();
            // The height grows by the status bar height and the top padding below grows by the
            // same amount, so the header contents keep their size under the status bar; for
            // example, 150 px plus a 72 px bar gives 222 px with 72 px more top padding.
            layoutParmas.height = getResources().getDimensionPixelSize(R.dimen.frm_nb_bg_height) + immerHeight;
            topLinearLayout.setLayoutParams(layoutParmas);

            topLinearLayout.setPadding(topLinearLayout.getPaddingLeft(),
                    topLinearLayout.getPaddingTop() + immerHeight,
                    topLinearLayout.getPaddingRight(), topLinearLayout.getPaddingBottom());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of Enter is handled and consumed, so one key press sends at most
        // one search.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {

            // 首先隐藏键盘
            InputMethodUtils.hideSoftInput(etKeyWord);

            String key = etKeyWord.getText().toString().trim();
            // Blank or whitespace-only input still hides the keyboard but sends nothing to the
            // page.
            if (!TextUtils.isEmpty(key)) {
                EJSWebView wv = getEjsWebView();
                wv.loadUrl("javascript:headSearchValue('" + escapeJs(key) + "')");
            }
            return true;
        }
        return false;
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Same escaping order as in the activity: backslashes first, then quotes and line breaks.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Besides showing the filter icon, moves focus to the web view and hides the keyboard, so the
     * search box loses focus and a later tap on it fires headSearchTap again.
     */
    public void setFilterBtn() {
        nbRightIv1.setVisibility(View.VISIBLE);
        nbRightTv1.setVisibility(View.GONE);
        EJSWebView wv = getEjsWebView();
        wv.setFocusable(true);
        wv.setFocusableInTouchMode(true);
        wv.requestFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no input service is returned, hiding the keyboard is skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(etKeyWord.getWindowToken(), 0);
        }
    }

    public void setSearchText(String key){
        // setText goes through the TextWatcher, so iv_voice visibility follows the new text.
        etKeyWord.setText(key);
    }

    public void showCancel(){
        // Reverses the button swap in setFilterBtn and leaves focus and the keyboard as they are.
        nbRightTv1.setVisibility(View.VISIBLE);
        nbRightIv1.setVisibility(View.GONE);
    }
}
