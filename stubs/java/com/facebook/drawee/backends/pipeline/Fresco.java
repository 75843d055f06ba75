// Stand-in for Fresco's entry point, written for this project from its callers
// (MyApplication: Fresco.initialize; ChatAdapter/LessonAdapter: Fresco.newDraweeControllerBuilder();
// ImagePreviewWindow: Fresco.getImagePipeline()).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
    private Fresco() {
    }

    /** Sets up the shared image pipeline (memory cache and disk cache in the app's cache dir). */
    public static void initialize(Context context) {
        ImagePipeline.get().init(context);
    }

    public static ImagePipeline getImagePipeline() {
        return ImagePipeline.get();
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
