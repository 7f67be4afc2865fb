/*
 * Binds the card_entrance layout: it inflates the layout, can attach it to a parent, and keeps the
 * root FrameLayout and its icon view.
 */
package e.frame.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * View binding of layout card_entrance (the footer of a web card that opens the big card).
 */
public class CardEntranceBinding {
    public final FrameLayout entranceLayout;
    public final ImageView iconImage;

    private CardEntranceBinding(FrameLayout root) {
        entranceLayout = root;
        iconImage = root.findViewById(R.id.icon_image);
    }

    public FrameLayout getRoot() {
        return entranceLayout;
    }

    public static CardEntranceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach set to false so the root view itself is returned, not the parent;
        // attachToParent then adds it by hand, which needs a non-null parent.
        View view = inflater.inflate(R.layout.card_entrance, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // The layout's root must be a FrameLayout for this cast to hold.
        return new CardEntranceBinding((FrameLayout) view);
    }
}
