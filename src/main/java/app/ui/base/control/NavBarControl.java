package app.ui.base.control;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.NbImageView;

/**
 * The navigation bar of a page.
 */
public interface NavBarControl {
    void show();

    void hide();

    void hideLeftButton();

    void hideRightButton();

    void hideBack();

    void hideNbBack();

    void showNbBack();

    void hideBottomLine();

    void applyTheme(ThemeBean theme);

    /**
     * Applies the app's current theme (ThemeManager).
     */
    void applyStyle();

    void updateLayout();

    void setNbBackground(int drawableRes);

    View getView();

    /**
     * The nav bar's view (same as getView).
     */
    default View getRootView() {
        return getView();
    }

    ViewHolder getViewHolder();

    /**
     * The right-hand text buttons of the nav bar (hidden until a page shows one).
     */
    default Menu getMenu() {
        return new Menu(getViewHolder().nbRightTexts);
    }

    /**
     * The right-hand text buttons of the nav bar.
     */
    class Menu {
        public final TextView[] buttons;

        public Menu(TextView[] buttons) {
            this.buttons = buttons;
        }
    }

    /**
     * The views of the nav bar.
     */
    class ViewHolder {
        /** The nav bar itself. */
        public View rootView;
        /** The layout holding the title (a RelativeLayout). */
        public View parentView;
        public LinearLayout leftView;
        public ImageView backButton;
        public FrameLayout nbFlTopbarBack;
        public View navBarView;
        public View nbRoot;
        public NbImageView headerImage;
        public DrawableText titleText;
        public TextView tvTitle;
        /** The arrow beside the title. */
        public NbImageView rightImage;
        public TextView nbLeftText;
        public TextView[] nbRightTexts;
        public NbImageView[] rightButtons;
        public NbImageView[] quickImages;
    }
}
