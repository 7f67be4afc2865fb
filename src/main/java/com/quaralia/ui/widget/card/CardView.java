/*
 * Builds a vertical card in code: a fixed-height header row, a content frame that card kinds fill,
 * and a footer frame that starts hidden. All constructors end in the three-argument one, which
 * creates the children in that order. The corner radius and fill colour live in one
 * GradientDrawable set as the background. The card clips its children to that drawable's outline,
 * so setters that change shape or colour act on this shared drawable.
 */
package com.quaralia.ui.widget.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.framework.core.util.display.DensityUtils;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

/**
 * A card of the portal tab: a header (left icon and title, right button and icon), the content
 * (contentLayout, filled by the card kind) and a footer (hidden until used). Corners, background
 * and margins come from the server's card settings.
 */
public class CardView extends LinearLayout {
    /** Height of the header in dp. */
    public static final int HEADER_HEIGHT = 44;

    public ViewGroup contentLayout;
    public HeaderViewHolder headerViewHolder;
    public FooterViewHolder footerViewHolder;
    public GradientDrawable cardBackground;

    public CardView(Context context) {
        // The cast makes this call pick the AttributeSet constructor.
        this(context, (AttributeSet) null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * style: the kind of card as its creator numbers it; the base card looks the same for every kind.
     */
    public CardView(Context context, int style) {
        this(context);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        cardBackground = new GradientDrawable();
        cardBackground.setColor(Color.WHITE);
        setBackground(cardBackground);
        // Clips children to the background's rounded outline, so content does not draw over the
        // corners.
        setClipToOutline(true);
        headerViewHolder = new HeaderViewHolder(context);
        // The header row is always HEADER_HEIGHT dp tall; only hiding it through the holder
        // removes that space.
        addView(headerViewHolder.headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, HEADER_HEIGHT)));
        contentLayout = new FrameLayout(context);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerViewHolder = new FooterViewHolder(context);
        addView(footerViewHolder.footerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static int getHeaderHeight() {
        // Returns dp, not px; convert it before using it as a view size.
        return HEADER_HEIGHT;
    }

    public HeaderViewHolder getHeaderViewHolder() {
        return headerViewHolder;
    }

    public FooterViewHolder getFooterViewHolder() {
        return footerViewHolder;
    }

    public void setHeadLeft1Icon(String url) {
        loadIcon(headerViewHolder.ivLeft1, url);
    }

    public void setHeadBtnLeft2Text(String text) {
        // Unlike the right button, the left one stays visible with empty text, keeping its
        // weighted slot that pushes the right-hand views to the end.
        headerViewHolder.btnLeft2.setText(text);
    }

    public void setHeadRight1Icon(String url) {
        loadIcon(headerViewHolder.ivRight1, url);
    }

    public void setHeadBtnRight2Text(String text) {
        headerViewHolder.btnRight2.setText(text);
        // Empty or null text hides the button with GONE, so it takes no room in the row.
        headerViewHolder.btnRight2.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setOnClickRightBtnListener(OnClickListener listener) {
        headerViewHolder.btnRight2.setOnClickListener(listener);
    }

    public void setOnClickRightIvListener(OnClickListener listener) {
        // The icon stays hidden until setHeadRight1Icon gets a url, so taps reach this listener
        // only after that.
        headerViewHolder.ivRight1.setOnClickListener(listener);
    }

    /**
     * Height of the content in px; 0 or less makes it as tall as what it holds.
     */
    public void setCardContentHeight(int height) {
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        // Relies on the params that addView gave contentLayout in the constructor; e.g. 0 or -5
        // become WRAP_CONTENT.
        lp.height = height > 0 ? height : LayoutParams.WRAP_CONTENT;
        contentLayout.setLayoutParams(lp);
    }

    /**
     * Margins in px; the card spans its container's width between them.
     */
    public void setCardMargins(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Reuses the params a parent already gave when they carry margins, keeping their height;
        // otherwise it makes new params with wrap-content height.
        MarginLayoutParams mlp = lp instanceof MarginLayoutParams ? (MarginLayoutParams) lp
                : new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mlp.width = LayoutParams.MATCH_PARENT;
        mlp.setMargins(left, top, right, bottom);
        setLayoutParams(mlp);
    }

    /**
     * Corner radius in px.
     */
    public void setCardRadius(int radius) {
        cardBackground.setCornerRadius(radius);
        // The clip follows the outline, which is taken from the background, so it must be
        // recomputed after the radius changes.
        invalidateOutline();
    }

    public void setCardBackgroundColor(int color) {
        // Recolours the shared drawable, so the radius stays.
        cardBackground.setColor(color);
    }

    private static void loadIcon(ImageView view, String url) {
        // A null or empty url hides the icon; otherwise the icon is shown and Glide loads the
        // image into it.
        view.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(view).load(url).into(view);
        }
    }

    /**
     * The header row: left icon, left title button, right button, right icon.
     */
    public static class HeaderViewHolder {
        public final LinearLayout headerLayout;
        public final ImageView ivLeft1;
        public final QMUIRoundButton btnLeft2;
        public final QMUIRoundButton btnRight2;
        public final ImageView ivRight1;

        /**
         * Row order: left icon, left button with weight 1 taking the leftover width, right button
         * at its own width, right icon. The icons are 20 dp square and the row has 12 dp side
         * padding. Only the left button starts visible.
         */
        HeaderViewHolder(Context context) {
            int pad = DensityUtils.dp2px(context, 12);
            int icon = DensityUtils.dp2px(context, 20);
            headerLayout = new LinearLayout(context);
            headerLayout.setGravity(Gravity.CENTER_VERTICAL);
            headerLayout.setPadding(pad, 0, pad, 0);
            ivLeft1 = new ImageView(context);
            ivLeft1.setVisibility(GONE);
            headerLayout.addView(ivLeft1, new LayoutParams(icon, icon));
            btnLeft2 = newButton(context);
            btnLeft2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            headerLayout.addView(btnLeft2, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            btnRight2 = newButton(context);
            btnRight2.setVisibility(GONE);
            headerLayout.addView(btnRight2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ivRight1 = new ImageView(context);
            ivRight1.setVisibility(GONE);
            headerLayout.addView(ivRight1, new LayoutParams(icon, icon));
        }

        private static QMUIRoundButton newButton(Context context) {
            QMUIRoundButton button = new QMUIRoundButton(context);
            // With its background removed, the button draws as plain text.
            button.setBackground(null);
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            button.setTextColor(Color.parseColor("#333333"));
            return button;
        }

        public void setHeaderVisibility(int visibility) {
            // GONE collapses the header's HEADER_HEIGHT row; INVISIBLE keeps the space.
            headerLayout.setVisibility(visibility);
        }
    }

    /**
     * The footer below the content (e.g. the big-card entrance of a web card).
     */
    public static class FooterViewHolder {
        public final FrameLayout footerContainer;

        FooterViewHolder(Context context) {
            footerContainer = new FrameLayout(context);
            // Starts GONE, taking no space; callers add views to footerContainer and show it
            // through setVisibility.
            footerContainer.setVisibility(GONE);
        }

        public void setVisibility(int visibility) {
            footerContainer.setVisibility(visibility);
        }
    }
}
