// Stand-in for Fresco's drawee hierarchy, written for this project from its callers
// (getHierarchy().setActualImageScaleType in ImagePagerAdapter): how the loaded image is scaled.
package com.facebook.drawee.generic;

import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {
    private final ImageView view;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    /** Sets the scale type of the actual image. */
    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        view.setScaleType(scaleType.imageViewScaleType);
    }
}
