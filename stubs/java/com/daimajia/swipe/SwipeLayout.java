// Stand-in for AndroidSwipeLayout's SwipeLayout, written for this project from its callers
// (LessonAdapter2): a FrameLayout whose last child (the surface) can be dragged left to reveal its
// first child (the bottom view), when swipe is enabled. ShowMode PullOut slides the bottom view
// in beside the surface, LayDown keeps it fixed at the right edge under the surface.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private final int touchSlop;
    private float downX, downY;
    private int downOffset;
    private boolean dragging;
    /** How far the surface is moved from its laid-out place (0 closed, -bottom width open). */
    private int offset;
    private int surfaceLeft;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads no XML attributes, unlike the library, which takes show mode and drag edge from them;
     * only a bottom view at the right edge, revealed by dragging left, is supported.
     */
    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled && offset != 0) {
            setOffset(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() >= 2) {
            surfaceLeft = getChildAt(getChildCount() - 1).getLeft();
            place();
        }
    }

    private void place() {
        View bottomView = getChildAt(0);
        View surface = getChildAt(getChildCount() - 1);
        int sl = surfaceLeft + offset;
        surface.layout(sl, surface.getTop(), sl + surface.getWidth(), surface.getBottom());
        int bw = bottomView.getWidth();
        int bl = showMode == ShowMode.PullOut ? surface.getRight() : getWidth() - getPaddingRight() - bw;
        bottomView.layout(bl, bottomView.getTop(), bl + bw, bottomView.getBottom());
    }

    private void setOffset(int value) {
        int max = getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
        offset = Math.max(-max, Math.min(0, value));
        if (getChildCount() >= 2) {
            place();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDrag(ev)) {
                    setOffset(downOffset + (int) (ev.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    int width = getChildAt(0).getWidth();
                    // Jumps straight to open or closed, whereas the library animates the surface
                    // there.
                    setOffset(offset < -width / 2 ? -width : 0); // snap open or closed
                    dragging = false;
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return true;
        }
    }

    private void start(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
    }

    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }
}
