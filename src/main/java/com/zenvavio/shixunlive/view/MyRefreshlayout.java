/*
 * A SwipeRefreshLayout that adds a bounce at the bottom of its ListView child. dispatchTouchEvent
 * tracks each move, and once a move is mostly vertical and longer than 12 pixels, later events
 * also go to handleTouchMove. While isAtBottom holds, handleTouchMove records the list's bounds
 * and shifts it by half the finger travel. On ACTION_UP the list returns to those bounds and
 * tracking resets. Every event still reaches the SwipeRefreshLayout afterwards.
 */
package com.zenvavio.shixunlive.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class MyRefreshlayout extends SwipeRefreshLayout {
	/** listView开始移动 */
	private boolean moved = false;
	private float lastTouchX = 0;
	private float lastY = 0;
	private float currentX = 0;
	private float currentY = 0;
	private float deltaX = 0;
	private float deltaY = 0;
	private boolean intercepting = false;

	/**
	 * Starts a 200 ms translate animation built from the current and recorded tops and lays the
	 * list back at its recorded bounds. It then empties originalRect, so isLayoutChanged turns
	 * false and the next pull records fresh bounds.
	 */
	public void restoreLayout() {
		TranslateAnimation mAnimation = new TranslateAnimation(0, 0,
				listView.getTop(), originalRect.top);
		mAnimation.setDuration(200);
		listView.startAnimation(mAnimation);
		listView.layout(originalRect.left, originalRect.top, originalRect.right,
				originalRect.bottom);
		originalRect.setEmpty();
	}

	/** 上一次touch时Y坐标 */
	private float lastTouchY;
	/** listView初始大小 */
	private Rect originalRect = new Rect();

	/**
	 * 转换view
	 * 
	 * @param event
	 */
	public void handleTouchMove(MotionEvent event) {
		int drag;
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_UP:
			if (isLayoutChanged()) {
				restoreLayout();
			}
			moved = false;
			resetTouchState();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves up: with lastTouchY 500 and y 480, offset is 20 and
			// the list moves up 10. The first move after a reset counts 0 because lastTouchY may
			// be stale.
			int offset = (int) (lastTouchY - event.getY());
			drag = moved ? offset : 0;
			lastTouchY = event.getY();
			if (this.isAtBottom()) {
				// Bounds are captured once per pull, before the first shift, so restoreLayout can
				// return to them.
				if (originalRect.isEmpty()) {
					originalRect.set(listView.getLeft(), listView.getTop(),
							listView.getRight(), listView.getBottom());
				}
				listView.layout(listView.getLeft(), listView.getTop() - drag
						/ 2, listView.getRight(), listView.getBottom() - drag
						/ 2);
			}
			moved = true;
			break;
		}
	}

	public MyRefreshlayout(Context context) {
		super(context);
	}

	public MyRefreshlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 重置touch事件
	 */
	private void resetTouchState() {
		lastTouchX = 0;
		lastY = 0;
		deltaX = 0;
		deltaY = 0;
		intercepting = false;
	}

	private ListView listView;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (listView == null) {
			// Child 0 is SwipeRefreshLayout's own progress circle, so the first child given is 1.
			if (getChildCount() > 1) {
				View child = getChildAt(1);
				if (child instanceof ListView) {
					listView = (ListView) child;
				}
			}
		}
	}

	public boolean isLayoutChanged() {
		return !originalRect.isEmpty();
	}

	/**
	 * 判断listView是否滑到底部
	 * 
	 * @return
	 */
	public boolean isAtBottom() {
		float bottom = 0;
		// Sums the measured heights of every adapter row, inflating each anew, and counts as
		// bottom only when the total exactly equals the visible height plus scrollY.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View child = listView.getAdapter().getView(i, null, listView);
			child.measure(0, 0);
			bottom += child.getMeasuredHeight();
		}
		return bottom - (listView.getHeight() + listView.getScrollY()) == 0;
	}

	private boolean pullEnabled = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		currentX = event.getX();
		currentY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			deltaX = currentX - lastTouchX;
			deltaY = currentY - lastY;
			// A move starts the drag when its vertical step beats the horizontal one and exceeds
			// 12 pixels: dx 3 with dy 15 starts it, dy 10 does not. Once set, it stays on until
			// ACTION_UP resets it.
			if (Math.abs(deltaX) < Math.abs(deltaY)
					&& Math.abs(deltaY) > 12.0f)
				intercepting = true;
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		lastTouchX = currentX;
		lastY = currentY;

		if (intercepting && listView != null) {
			handleTouchMove(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
