// Stand-in for the short-named Fresco accessor the app calls (a_2.c() in ImagePreviewWindow),
// written for this project from its callers: c() gives the shared image pipeline.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.e.g;

public class a_2 {
    private a_2() {
    }

    public static g c() {
        return g.get();
    }
}
