// Stand-in for Fresco's ResizeOptions, written for this project from its callers
// (ChatAdapter, LessonAdapter): the size an image is decoded down to (via inSampleSize).
package com.facebook.imagepipeline.common;

public class ResizeOptions {
    public final int width;
    public final int height;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResizeOptions && ((ResizeOptions) o).width == width
                && ((ResizeOptions) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
