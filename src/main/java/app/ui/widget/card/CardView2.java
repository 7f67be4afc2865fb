package app.ui.widget.card;

import android.content.Context;
import android.util.AttributeSet;

import com.quaralia.ui.widget.card.CardView;

/**
 * Host view of an H5 page shown as a card (WebCardView is one), on the card base CardView.
 */
public class CardView2 extends CardView {

    public CardView2(Context context) {
        super(context);
    }

    public CardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
