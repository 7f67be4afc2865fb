/*
 * Supplies ViewPager pages from an array of strings. Each page is an ImageView, created in
 * instantiateItem and removed in destroyItem. That ImageView is also the key object that
 * isViewFromObject compares. A string that names a drawable in this app's package is shown as that
 * resource; any other string is handed to Glide to load.
 */
package e.framework.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

/**
 * Guide pages: one full-size image per page, given as a drawable name or as a URL, file path or
 * android_asset URI.
 */
public class GuidePagerAdapter extends PagerAdapter {
    public final Context context;
    public final String[] pages;
    public OnGuideClickListener listener;

    public GuidePagerAdapter(Context context, String[] pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setOnPageClickListener(OnGuideClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null array counts as zero pages.
        return pages == null ? 0 : pages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getIdentifier returns 0 when no drawable has that name: "guide_1" finds
        // R.drawable.guide_1 if it exists, while a URL or file path gives 0 and goes to Glide.
        int res = context.getResources().getIdentifier(pages[position], "drawable", context.getPackageName());
        if (res != 0) {
            image.setImageResource(res);
        } else {
            Glide.with(context).load(pages[position]).into(image);
        }
        image.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGuideClick(v, position);
            }
        });
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    public interface OnGuideClickListener {
        void onGuideClick(View view, int position);
    }
}
