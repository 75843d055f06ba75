// Stand-in for Fresco's scaling utilities, written for this project from its callers: the scale type
// that ImagePagerAdapter passes to getHierarchy().setActualImageScaleType (fit the whole image,
// centred).
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {
    public static final class ScaleType {
        /**
         * Only FIT_CENTER exists here; Fresco defines many more scale types.
         */
        public static final ScaleType FIT_CENTER = new ScaleType(ImageView.ScaleType.FIT_CENTER);

        /** The ImageView scale type this stands for. */
        public final ImageView.ScaleType imageViewScaleType;

        private ScaleType(ImageView.ScaleType imageViewScaleType) {
            this.imageViewScaleType = imageViewScaleType;
        }
    }
}
