/*
 * Shows one card enlarged by borrowing it from its place. showCard detaches the card and remembers
 * its parent, index and layout params. It then puts the card in a white panel centred on a dimmed
 * background and brings the overlay to the front. dismiss puts the card back in the same slot and
 * hides the overlay. Because showCard starts with dismiss, at most one card is held at a time.
 */
package com.quaralia.app.widget.card;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.widget.card.CardView2;

/**
 * Full-screen overlay that shows one card enlarged, with a title; a tap outside the card closes it.
 */
public class BigCardView extends FrameLayout {
    private final TextView titleView;
    private final FrameLayout cardContainer;
    private boolean showing;
    /** Where the shown card stood, to put it back on dismiss. */
    private ViewGroup cardParent;
    private int cardIndex;
    private ViewGroup.LayoutParams cardParams;

    public BigCardView(Context context) {
        this(context, null);
    }

    public BigCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#99000000"));
        setVisibility(GONE);
        setOnClickListener(v -> dismiss());
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // A clickable panel consumes taps inside it, so only taps on the dimmed area reach the
        // overlay's dismiss listener.
        panel.setClickable(true);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Converts 12 dp to pixels; at density 2.0 this gives 24 px. The value pads the title and
        // margins the panel.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        panel.addView(titleView);
        cardContainer = new FrameLayout(context);
        panel.addView(cardContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.setMargins(pad, pad, pad, pad);
        addView(panel, lp);
    }

    public boolean getShowing() {
        return showing;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Moves the card into the overlay and shows it; dismiss puts it back where it stood.
     */
    public void showCard(CardView2 card) {
        // Returns any card already shown to its own place before taking the new one.
        dismiss();
        // A card with no ViewGroup parent is simply added. cardParent then stays null, so dismiss
        // only removes that card and does not re-add it anywhere.
        if (card.getParent() instanceof ViewGroup) {
            cardParent = (ViewGroup) card.getParent();
            cardIndex = cardParent.indexOfChild(card);
            cardParams = card.getLayoutParams();
            cardParent.removeView(card);
        }
        cardContainer.addView(card, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(VISIBLE);
        bringToFront();
        showing = true;
    }

    public void dismiss() {
        View card = cardContainer.getChildAt(0);
        cardContainer.removeAllViews();
        if (card != null && cardParent != null) {
            // Re-inserts the card at its old index with its old params. Clearing cardParent
            // afterwards makes a second dismiss only hide the overlay.
            cardParent.addView(card, cardIndex, cardParams);
            cardParent = null;
        }
        setVisibility(View.GONE);
        showing = false;
    }

    public void release() {
        dismiss();
        // Clears the tap listener once the card has been handed back.
        setOnClickListener(null);
    }
}
