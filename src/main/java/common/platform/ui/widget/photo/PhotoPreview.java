/*
 * The Builder packs the photo list, the current index and a closing animation pair into an Intent
 * for PreviewActivity. The activity reads them back under the same EXTRA_ keys and loads only the
 * current photo into a full-screen ImageView with Glide. It applies the stored animation pair when
 * it finishes. The other photos in the list are never shown.
 */
package common.platform.ui.widget.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen preview of photos (the avatar of a contact card).
 */
public class PhotoPreview {
    /**
     * These keys are shared by createIntent and PreviewActivity, so renaming one side alone breaks
     * the hand-off.
     */
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_CURRENT = "current";
    public static final String EXTRA_ANIMATIONS = "animations";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private ArrayList<String> photos = new ArrayList<>();
        /**
         * The {0, 0} default means overridePendingTransition plays no animation for either side.
         */
        private int[] animations = {0, 0};
        private int current;

        public Builder setPhotos(ArrayList<String> photos) {
            // Stores the caller's list itself, so caller changes made before createIntent are
            // included. A null list reaches the activity as null, and nothing is loaded.
            this.photos = photos;
            return this;
        }

        /**
         * Animations of the closing preview (enter of the page below, exit of the preview).
         */
        public Builder setAnimations(int enter, int exit) {
            animations = new int[]{enter, exit};
            return this;
        }

        /**
         * An index outside the list is not rejected here; the activity then shows only the black
         * background.
         */
        public Builder setCurrentItem(int current) {
            this.current = current;
            return this;
        }

        public Intent createIntent(Activity activity) {
            return new Intent(activity, PreviewActivity.class).putStringArrayListExtra(EXTRA_PHOTOS, photos)
                    .putExtra(EXTRA_CURRENT, current).putExtra(EXTRA_ANIMATIONS, animations);
        }
    }

    /**
     * Shows the current photo on black; a tap closes it.
     */
    public static class PreviewActivity extends Activity {
        public ImageView imageView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            imageView = new ImageView(this);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A tap anywhere on the photo closes the preview.
            imageView.setOnClickListener(v -> finish());
            setContentView(imageView);
            ArrayList<String> photos = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
            int current = getIntent().getIntExtra(EXTRA_CURRENT, 0);
            // Guards against a missing list and an index out of range. In both cases the black
            // view stays empty.
            if (photos != null && current >= 0 && current < photos.size()) {
                Glide.with(this).load(photos.get(current)).into(imageView);
            }
        }

        @Override
        public void finish() {
            // overridePendingTransition is called after super.finish() so it applies to this
            // closing transition. The length check skips arrays that do not hold exactly enter and
            // exit.
            super.finish();
            int[] animations = getIntent().getIntArrayExtra(EXTRA_ANIMATIONS);
            if (animations != null && animations.length == 2) {
                overridePendingTransition(animations[0], animations[1]);
            }
        }
    }
}
