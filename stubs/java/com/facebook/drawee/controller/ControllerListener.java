// Stand-in for Fresco's controller listener interface, written for this project from its callers:
// told when a SimpleDraweeView starts loading a request, shows the image, or fails.
// All calls come on the main thread; id is the request's URI as text.
package com.facebook.drawee.controller;

import android.graphics.Bitmap;

public interface ControllerListener {
    void onSubmit(String id);

    /**
     * Fresco passes ImageInfo here, not a Bitmap.
     */
    void onFinalImageSet(String id, Bitmap image);

    void onFailure(String id, Throwable throwable);
}
