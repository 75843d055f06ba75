// Stand-in for the short-named Fresco scale type the app passes to getHierarchy().b(new j())
// (ImagePagerAdapter), written for this project from its callers: fit the whole image, centred.
package com.facebook.drawee.c;

import android.widget.ImageView;

public class j {
    /** The ImageView scale type this stands for. */
    public ImageView.ScaleType a() {
        return ImageView.ScaleType.FIT_CENTER;
    }
}
