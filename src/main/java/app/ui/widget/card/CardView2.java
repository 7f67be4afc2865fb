package app.ui.widget.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Host view of an H5 page shown as a card (WebCardView is one). The portal layer puts the card
 * base (com.quaralia.ui.widget.card.CardView) between this class and FrameLayout.
 */
public class CardView2 extends FrameLayout {

    public CardView2(Context context) {
        super(context);
    }

    public CardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
