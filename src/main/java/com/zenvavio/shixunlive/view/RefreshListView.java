package com.zenvavio.shixunlive.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvavio.shixunlive.R;

/**
 * Inflates an inner refresh layout and list. The outer layout is enabled while scrolling only when
 * the first row is flush with the top, so a pull refreshes only from the top of the list.
 */
public class RefreshListView extends SwipeRefreshLayout {
	/**
	 * 进行刷新,加载动作的控件
	 */
	private SwipeRefreshLayout refreshLayout;
	/**
	 * 显示条目的listview
	 */
	private ListView listView;
	private ArrayAdapter adapter;

	private int page = 0;
	private int totalPage = 1;
	private int limit = 10;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造方法,从布局文件实例化控件
	 * 
	 * @param context
	 */
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化控件,进行需要显示的动画设置
	 * 
	 * @param context
	 */
	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.myrefreshlistview, this,
				true);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl);
		// The inner layout stays disabled; only this outer layout reacts to pulls.
		refreshLayout.setEnabled(false);
		listView = (ListView) findViewById(R.id.lv);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getChildCount() > 0) {
					// One past the last visible row; it equals totalItemCount when the last row is
					// on screen.
					boolean endShown = lastVisibleIndex == totalItemCount;
					lastVisibleIndex = firstVisibleItem + visibleItemCount;
					if (lastVisibleIndex == totalItemCount && !endShown) {
						// page is raised before the callback so the listener can read the page to
						// load. onScroll fires repeatedly while the last row stays on screen, so a
						// page is asked for only when the end comes into view (by scrolling, or when
						// the asked page's rows lengthen the list), and loading stops when page
						// reaches totalPage; with totalPage 3, page goes 1, 2, 3 and then stops.
						if (addMoreListener != null && totalPage > page) {
							page += 1;
							addMoreListener.onAddMore();
						}
					}
					// 第一条item顶部对齐时才允许下拉刷新
					if (firstVisibleItem == 0) {
						View firstChild = listView.getChildAt(0);
						if (firstChild != null && firstChild.getTop() == 0) {
							setEnabled(true);
						} else {
							setEnabled(false);
						}
					} else {
						setEnabled(false);
					}

				} else {
					// With no rows on screen, pulling is always allowed.
					setEnabled(true);
				}
			}
		});
		Animation anim = AnimationUtils
				.loadAnimation(context, R.anim.listviewitem);// 加载列表项动画
		// A delay of 0 makes every row animate at the same time.
		LayoutAnimationController controller = new LayoutAnimationController(
				anim, 0f);// 所有item出现的时间间隔
		listView.setLayoutAnimation(controller);
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * 返回listview控件
	 * 
	 * @return
	 */
	public final ListView getListView() {
		return listView;
	}

	public int getPage() {
		return page;
	}

	public int getTotalpage() {
		return totalPage;
	}

	/**
	 * listview控件的setadapter方法
	 * 
	 * @param adapter
	 */
	public final void setAdapter(ArrayAdapter adapter) {
		listView.setAdapter(adapter);
		this.adapter = adapter;
	}

	/**
	 * This overload does not record the adapter; only the ArrayAdapter overload does.
	 */
	public final void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * listview控件的setDivider方法
	 * 
	 * @param divider
	 */
	public final void setDivider(Drawable divider) {
		listView.setDivider(divider);
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * 为listview添加点击事件
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setTotalpage(int totalPage) {
		this.totalPage = totalPage;
	}

	private int lastVisibleIndex;
	private OnAddMoreListener addMoreListener;

	public void setaddmoreListener(OnAddMoreListener listener) {
		this.addMoreListener = listener;
	}

	public interface OnAddMoreListener {
		public void onAddMore();// 定义添加更多事件的回调方法
	}
}
