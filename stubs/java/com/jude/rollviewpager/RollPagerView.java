// Stand-in for RollViewPager's RollPagerView, written for this project from its callers
// (MyRollPager, BannerAdapter, ImagePreviewWindow): a RelativeLayout holding a support ViewPager,
// with optional auto-advance (setPlayDelay) and a hint view (by default an "n/m" page counter).
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RollPagerView extends RelativeLayout {
    private final ViewPager pager;
    private final TextView defaultHint;
    private View hintView;
    private PagerAdapter adapter;
    private int playDelay;
    private boolean touching;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (playDelay > 0 && count > 1 && !touching) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            schedule();
        }
    };
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateHint();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads no XML attributes, unlike RollViewPager, which takes the play delay and hint
        // settings from them.
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateHint();
            }
        });
        defaultHint = new TextView(context);
        defaultHint.setTextColor(Color.WHITE);
        defaultHint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        defaultHint.setPadding(pad, pad / 2, pad, pad / 2);
        setHintView(defaultHint);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        pager.setAdapter(newAdapter);
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(observer);
        }
        updateHint();
        schedule();
    }

    /** Moves to the next page every delayMillis ms (wrapping to the first); 0 or less stops. */
    public void setPlayDelay(int delayMillis) {
        playDelay = delayMillis;
        schedule();
    }

    /** Replaces the hint shown at the bottom right; null shows none. */
    public void setHintView(View hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint;
        if (hint != null) {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(ALIGN_PARENT_RIGHT);
            addView(hint, lp);
        }
        updateHint();
    }

    private void updateHint() {
        if (hintView != defaultHint) {
            return;
        }
        int count = adapter == null ? 0 : adapter.getCount();
        defaultHint.setVisibility(count > 1 ? VISIBLE : GONE);
        defaultHint.setText((pager.getCurrentItem() + 1) + "/" + count);
    }

    private void schedule() {
        handler.removeCallbacks(advance);
        if (playDelay > 0) {
            handler.postDelayed(advance, playDelay);
        }
    }

    /** Holds auto-advance while a finger is down. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
