package frame.core.ui.widget.banner.effect.select.anim;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Makes the page of an image banner: the picture, cropped to fill the page.
 */
public class BannerHolder {

    public View createView(Context context, String imageUrl) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(image).load(imageUrl).into(image);
        }
        return image;
    }
}
