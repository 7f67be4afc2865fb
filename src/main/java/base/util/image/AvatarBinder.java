package base.util.image;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import core.util.common.UserSession;

/**
 * Shows a person's photo, or the last two characters of the name on the text view while there is
 * no photo. The image view's tag keeps the url or guid it was bound to.
 */
public class AvatarBinder {

    /**
     * @param urlOrGuid a photo url (http...) or a user guid whose photo url the session resolves
     */
    public static void bind(ImageView imageView, TextView textView, String name, String urlOrGuid) {
        imageView.setTag(urlOrGuid == null ? "" : urlOrGuid);
        showText(imageView, textView, name);
        Glide.with(imageView).clear(imageView);
        if (TextUtils.isEmpty(urlOrGuid)) {
            return;
        }
        String url = urlOrGuid.startsWith("http") ? urlOrGuid : UserSession.getInstance().resolvePhotoUrl(urlOrGuid);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(imageView).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                imageView.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
                return false;
            }
        }).into(imageView);
    }

    /**
     * Binds again after the user changed; the two ints (callers pass -1, 0) change nothing here.
     */
    public static void refreshAvatar(ImageView imageView, TextView textView, String name, String id, int unused1, int unused2) {
        bind(imageView, textView, name, id);
    }

    private static void showText(ImageView imageView, TextView textView, String name) {
        if (textView == null) {
            return;
        }
        String text = name == null ? "" : name.trim();
        textView.setText(text.length() > 2 ? text.substring(text.length() - 2) : text);
        textView.setVisibility(View.VISIBLE);
        textView.bringToFront();
        imageView.setImageDrawable(null);
    }
}
