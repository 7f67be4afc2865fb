package app.contract;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.widget.DrawableText;

/**
 * Presenter of the contact card (ContactDetailActivity).
 */
public interface ContactDetailPresenterContract {
    void start();

    void onDestroy();

    /**
     * Fills the header (name, unit and title, avatar) and the detail rows.
     */
    void bindHeader(DrawableText name, DrawableText ouAndTitle, ImageView avatar, TextView avatarText, LinearLayout details);

    boolean onBackPressed();

    /**
     * Fills the action bar (chat, call, SMS, mail).
     */
    void buildActions(LinearLayout actionsBar);

    String getAvatarUrl();
}
