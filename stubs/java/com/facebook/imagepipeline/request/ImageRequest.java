// Stand-in for Fresco's ImageRequest, written for this project from its callers:
// the URI to load plus optional ResizeOptions.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {
    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;

    ImageRequest(Uri sourceUri, ResizeOptions resizeOptions) {
        this.sourceUri = sourceUri;
        this.resizeOptions = resizeOptions;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    /** Key for caches: the URI and the requested size. */
    public String cacheKey() {
        return sourceUri + (resizeOptions == null ? "" : "@" + resizeOptions);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageRequest && cacheKey().equals(((ImageRequest) o).cacheKey());
    }

    @Override
    public int hashCode() {
        return cacheKey().hashCode();
    }
}
