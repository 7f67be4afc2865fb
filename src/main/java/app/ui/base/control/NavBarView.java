/*
 * Binds the nav bar inside a page's view to NavBarControl. The constructor looks up every child
 * view once into a single ViewHolder, and later calls (show and hide, theming, background) act on
 * those stored references. Taps on the back frame, left text, title and the two right slots go to
 * the Listener given at construction. Theming runs through applyTheme, either with a caller's
 * ThemeBean or through applyStyle with ThemeManager's current theme. A background set by
 * setNbBackground stays in place through later themes.
 */
package app.ui.base.control;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

/**
 * The nav bar built from layout frm_ui_nav_bar; clicks go to the page through a Listener.
 */
public class NavBarView implements NavBarControl {
    /**
     * Looked up in the bar but not stored in the holder, and given no click listener here; callers
     * reach it only through this field.
     */
    public View speechButton;
    /**
     * Built once and returned by getViewHolder, so callers share, and may change, the same
     * references this class works on.
     */
    private final ViewHolder holder = new ViewHolder();
    /** Set by setNbBackground: themes then leave the background alone. */
    private boolean ownBackground;

    /**
     * pageView must contain frm_ui_nb_root, and every other id is looked up under that bar; the
     * listener is kept only inside the click lambdas.
     */
    public NavBarView(View pageView, Listener listener) {
        View bar = pageView.findViewById(R.id.frm_ui_nb_root);
        holder.rootView = bar;
        // rootView, navBarView and nbRoot all point at the same bar view.
        holder.navBarView = bar;
        holder.nbRoot = bar;
        holder.parentView = bar.findViewById(R.id.frm_ui_nb_center);
        holder.leftView = bar.findViewById(R.id.frm_ui_nb_left);
        holder.nbFlTopbarBack = bar.findViewById(R.id.frm_ui_nb_back_frame);
        holder.backButton = bar.findViewById(R.id.frm_ui_nb_back);
        holder.headerImage = bar.findViewById(R.id.frm_ui_nb_header);
        holder.titleText = bar.findViewById(R.id.frm_ui_nb_header_text);
        holder.nbLeftText = bar.findViewById(R.id.frm_ui_nb_left_text);
        holder.tvTitle = bar.findViewById(R.id.frm_ui_nb_title);
        holder.rightImage = bar.findViewById(R.id.frm_ui_nb_title_arrow);
        // The three quick images get no click listeners here.
        holder.quickImages = new com.quaralia.ui.widget.NbImageView[]{bar.findViewById(R.id.frm_ui_nb_quick1),
                bar.findViewById(R.id.frm_ui_nb_quick2), bar.findViewById(R.id.frm_ui_nb_quick3)};
        holder.rightButtons = new com.quaralia.ui.widget.NbImageView[]{bar.findViewById(R.id.frm_ui_nb_right_iv1),
                bar.findViewById(R.id.frm_ui_nb_right_iv2)};
        holder.nbRightTexts = new android.widget.TextView[]{bar.findViewById(R.id.frm_ui_nb_right_tv1),
                bar.findViewById(R.id.frm_ui_nb_right_tv2)};
        speechButton = bar.findViewById(R.id.frm_ui_nb_speech);

        holder.nbFlTopbarBack.setOnClickListener(v -> listener.onNbBack());
        holder.nbLeftText.setOnClickListener(listener::onNbLeft);
        holder.tvTitle.setOnClickListener(listener::onNbTitle);
        // rightButtons and nbRightTexts both hold two views, so slot i of either reports index i;
        // for example, tapping frm_ui_nb_right_tv2 calls onNbRight(v, 1).
        for (int i = 0; i < holder.rightButtons.length; i++) {
            final int index = i;
            holder.rightButtons[i].setOnClickListener(v -> listener.onNbRight(v, index));
            holder.nbRightTexts[i].setOnClickListener(v -> listener.onNbRight(v, index));
        }
    }

    @Override
    public void show() {
        holder.rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        holder.rootView.setVisibility(View.GONE);
    }

    @Override
    public void hideLeftButton() {
        holder.leftView.setVisibility(View.GONE);
    }

    @Override
    public void hideRightButton() {
        // Hides both the image and the text of each right slot, leaving the left side and the
        // title as they are.
        for (int i = 0; i < holder.rightButtons.length; i++) {
            holder.rightButtons[i].setVisibility(View.GONE);
            holder.nbRightTexts[i].setVisibility(View.GONE);
        }
    }

    @Override
    public void hideBack() {
        // Same as hideNbBack: it hides the back frame that carries the click, not only the image.
        hideNbBack();
    }

    @Override
    public void hideNbBack() {
        holder.nbFlTopbarBack.setVisibility(View.GONE);
    }

    @Override
    public void showNbBack() {
        holder.nbFlTopbarBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomLine() {
        holder.rootView.findViewById(R.id.frm_ui_nb_line).setVisibility(View.GONE);
    }

    /**
     * Background (colour resource or "#RRGGBB" text; kept when the page set its own with
     * setNbBackground), back image, title and button text colours and, when the theme has them,
     * the bar sizes.
     */
    @Override
    public void applyTheme(ThemeBean theme) {
        if (theme == null) {
            return;
        }
        // A resource id of 0 is skipped rather than resolved, and both branches are skipped once
        // ownBackground is set.
        if (!ownBackground && theme.topbarBackground instanceof Integer && (Integer) theme.topbarBackground != 0) {
            holder.rootView.setBackgroundColor(ContextCompat.getColor(holder.rootView.getContext(), (Integer) theme.topbarBackground));
        } else if (!ownBackground && theme.topbarBackground instanceof String) {
            // The string form goes through Color.parseColor, for example "#1E90FF".
            holder.rootView.setBackgroundColor(Color.parseColor((String) theme.topbarBackground));
        }
        // Zero in any image or colour field of the theme means the current value is kept.
        if (theme.topbarBackImage != 0) {
            holder.backButton.setImageResource(theme.topbarBackImage);
        }
        if (theme.topbarTitleTextColor != 0) {
            holder.tvTitle.setTextColor(ContextCompat.getColor(holder.rootView.getContext(), theme.topbarTitleTextColor));
        }
        // One button colour goes to the left text and to both right texts.
        if (theme.topbarButtonTextColor != 0) {
            int color = ContextCompat.getColor(holder.rootView.getContext(), theme.topbarButtonTextColor);
            holder.nbLeftText.setTextColor(color);
            for (android.widget.TextView tv : holder.nbRightTexts) {
                tv.setTextColor(color);
            }
        }
        // Sizes are in pixels. Only titleTextSize gates this block, so textSize and
        // horizontalMargin are applied along with it whatever their values.
        if (theme.nbMarginBean != null && theme.nbMarginBean.titleTextSize > 0) {
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.nbMarginBean.titleTextSize);
            holder.nbLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.nbMarginBean.textSize);
            LinearLayout right = holder.rootView.findViewById(R.id.frm_ui_nb_right);
            right.setPadding(0, 0, theme.nbMarginBean.horizontalMargin, 0);
        }
    }

    @Override
    public void applyStyle() {
        // Goes through applyTheme, so its null checks and the ownBackground rule apply here too.
        applyTheme(ThemeManager.getInstance().getTheme());
    }

    @Override
    public void updateLayout() {
        holder.rootView.requestLayout();
    }

    @Override
    public void setNbBackground(int drawableRes) {
        // Set before the resource is applied and never cleared, so later applyTheme and applyStyle
        // calls leave this background in place.
        ownBackground = true;
        holder.rootView.setBackgroundResource(drawableRes);
    }

    @Override
    public View getView() {
        return holder.rootView;
    }

    @Override
    public ViewHolder getViewHolder() {
        return holder;
    }

    /**
     * Receiver of the nav bar's clicks (the page).
     */
    public interface Listener {
        /**
         * Called for a tap anywhere on the back frame.
         */
        void onNbBack();

        void onNbLeft(View v);

        /**
         * index is the right slot, 0 or 1, whether its image or its text was tapped.
         */
        void onNbRight(View v, int index);

        void onNbTitle(View v);
    }
}
