// Stand-in for Fresco's pipeline-backed controller, written for this project from its callers:
// holds the image request and listener that PipelineDraweeControllerBuilder put together.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeController implements DraweeController {
    final ImageRequest request;
    ControllerListener listener;

    PipelineDraweeController(ImageRequest request, ControllerListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public ImageRequest getImageRequest() {
        return request;
    }

    @Override
    public ControllerListener getControllerListener() {
        return listener;
    }
}
