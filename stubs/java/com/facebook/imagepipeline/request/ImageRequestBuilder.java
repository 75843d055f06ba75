// Stand-in for Fresco's ImageRequestBuilder, written for this project from its callers
// (ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(...).build()).
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequestBuilder {
    private final Uri source;
    private ResizeOptions resizeOptions;

    private ImageRequestBuilder(Uri source) {
        this.source = source;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public ImageRequest build() {
        // Accepts a null source; Fresco's builder throws when no source is set.
        return new ImageRequest(source, resizeOptions);
    }
}
