// Stand-in for RollViewPager's adapter base that BannerAdapter extends (short name a.a_2), written
// for this project from its callers: the page adapter b_2 built with its RollPagerView, whose page
// count is a().
package com.jude.rollviewpager.a;

import com.jude.rollviewpager.RollPagerView;

public abstract class a_2 extends b_2 {
    /** The adapter of that view's pager (set by RollPagerView.setAdapter). */
    public a_2(RollPagerView rollPagerView) {
    }

    /** Number of pages. */
    public abstract int a();

    @Override
    public int getCount() {
        return a();
    }
}
