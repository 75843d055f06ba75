// Stand-in for Fresco's BaseControllerListener, written for this project from its callers
// (new BaseControllerListener() in ChatAdapter and LessonAdapter): a listener that ignores every event.
package com.facebook.drawee.controller;

import android.graphics.Bitmap;

public class BaseControllerListener implements ControllerListener {
    @Override
    public void onSubmit(String id) {
    }

    @Override
    public void onFinalImageSet(String id, Bitmap image) {
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }
}
