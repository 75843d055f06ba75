// Stand-in for Fresco's SimpleDraweeView, written for this project from its callers
// (adapters, HomeActivity, MyRollPager, and PinchImageView which extends it): an ImageView whose
// setImageURI/setController load the image off the main thread through the shared pipeline and
// show it only if the view still wants that URI.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;
    private GenericDraweeHierarchy hierarchy;
    /** The URI this view currently wants to show; null when none (or the image was set directly). */
    private Uri wanted;
    private boolean settingLoaded;

    /**
     * Needs no earlier Fresco.initialize, whereas Fresco's SimpleDraweeView throws when built
     * before the pipeline is initialised.
     */
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GenericDraweeHierarchy getHierarchy() {
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchy(this);
        }
        return hierarchy;
    }

    public DraweeController getController() {
        return controller;
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(uri == null ? null
                : Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(controller).build());
    }

    public void setController(DraweeController newController) {
        boolean same = newController != null && newController == controller;
        controller = newController;
        final ImageRequest request = newController == null ? null : newController.getImageRequest();
        final Uri uri = request == null ? null : request.getSourceUri();
        if (uri == null) {
            wanted = null;
            super.setImageDrawable(null);
            return;
        }
        if (same && uri.equals(wanted)) {
            return; // already showing or loading this very request
        }
        wanted = uri;
        final ControllerListener listener = newController.getControllerListener();
        final String id = uri.toString();
        if (listener != null) {
            listener.onSubmit(id);
        }
        Bitmap cached = ImagePipeline.get().getCached(request);
        if (cached != null && Looper.myLooper() == Looper.getMainLooper()) {
            showLoaded(cached);
            if (listener != null) {
                listener.onFinalImageSet(id, cached);
            }
            return;
        }
        super.setImageDrawable(null);
        ImagePipeline.get().fetch(getContext(), request, new ImagePipeline.Callback() {
            @Override
            public void onResult(Bitmap bitmap, Throwable error) {
                if (!uri.equals(wanted)) {
                    return; // the view has moved on to another image
                }
                if (bitmap != null) {
                    showLoaded(bitmap);
                    if (listener != null) {
                        listener.onFinalImageSet(id, bitmap);
                    }
                } else if (listener != null) {
                    listener.onFailure(id, error);
                }
            }
        });
    }

    private void showLoaded(Bitmap bitmap) {
        settingLoaded = true;
        try {
            setImageBitmap(bitmap);
        } finally {
            settingLoaded = false;
        }
    }

    /** An image set directly replaces any load still in flight. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keeps the controller, unlike Fresco's DraweeView, which drops its controller when a
        // drawable is set directly.
        if (!settingLoaded) {
            wanted = null;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        // Like setImageDrawable, this leaves the controller in place, whereas Fresco's view clears
        // it.
        wanted = null;
        super.setImageResource(resId);
    }
}
