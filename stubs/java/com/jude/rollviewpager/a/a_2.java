// Stand-in for RollViewPager's adapter base that BannerAdapter extends (short name a.a_2), written
// for this project from its callers: a PagerAdapter built with its RollPagerView whose pages come
// from a(ViewGroup, int) and whose page count is a(). Pages are rebuilt on notifyDataSetChanged.
package com.jude.rollviewpager.a;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class a_2 extends PagerAdapter {
    protected final RollPagerView rollPagerView;

    public a_2(RollPagerView rollPagerView) {
        this.rollPagerView = rollPagerView;
    }

    /** Number of pages. */
    public abstract int a();

    /** Makes the view of page position. */
    public abstract View a(ViewGroup container, int position);

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = a(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
