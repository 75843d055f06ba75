// Stand-in for Fresco's DraweeController, written for this project from its callers:
// what a SimpleDraweeView shows, i.e. an image request plus an optional listener.
package com.facebook.drawee.interfaces;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.request.ImageRequest;

public interface DraweeController {
    /**
     * Fresco's DraweeController has no such method.
     */
    ImageRequest getImageRequest();

    ControllerListener getControllerListener();
}
