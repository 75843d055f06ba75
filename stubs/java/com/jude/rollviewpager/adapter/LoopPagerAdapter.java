// Stand-in for RollViewPager's looping adapter base that BannerAdapter extends, written for this
// project from its callers: a StaticPagerAdapter built with its RollPagerView, whose page count is
// getRealCount().
package com.jude.rollviewpager.adapter;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends StaticPagerAdapter {
    /** The adapter of that view's pager (set by RollPagerView.setAdapter). */
    public LoopPagerAdapter(RollPagerView rollPagerView) {
    }

    /** Number of pages. */
    public abstract int getRealCount();

    @Override
    public int getCount() {
        // Pages never wrap here; RollViewPager's LoopPagerAdapter reports a far larger count so
        // that paging loops.
        return getRealCount();
    }
}
