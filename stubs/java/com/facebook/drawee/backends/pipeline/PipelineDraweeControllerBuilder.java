// Stand-in for Fresco's controller builder, written for this project from its callers
// (Fresco.newDraweeControllerBuilder().setImageRequest(r).setOldController(c).setControllerListener(l).build()).
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PipelineDraweeControllerBuilder {
    private ImageRequest request;
    private DraweeController oldController;
    private ControllerListener listener;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        request = uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        this.request = request;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Reuses the old controller when it asks for the same image (so the view need not reload);
     * otherwise makes a new one.
     */
    public DraweeController build() {
        if (oldController instanceof PipelineDraweeController && request != null
                && request.equals(((PipelineDraweeController) oldController).request)) {
            PipelineDraweeController reused = (PipelineDraweeController) oldController;
            reused.listener = listener;
            return reused;
        }
        return new PipelineDraweeController(request, listener);
    }
}
