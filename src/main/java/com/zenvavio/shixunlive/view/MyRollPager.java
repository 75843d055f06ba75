/*
 * A frame that shows a list of image URIs in one of three ways: a RollPagerView for two or more, a
 * single SimpleDraweeView with a delete button for exactly one, and a caller-supplied empty layout
 * for none. setData must run before refreshVisibility or any delete tap, since it supplies the
 * list, adapter and empty layout those use. The list is kept by reference, so the delete button's
 * removals change the caller's list too.
 */
package com.zenvavio.shixunlive.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.adapter.BannerAdapter;

import java.util.List;

public class MyRollPager extends FrameLayout {

	RollPagerView rollPager;
	SimpleDraweeView singleImage;
	BannerAdapter adapter;
	List<String> imageUrls;
	ImageView deleteButton;
	RelativeLayout emptyLayout;
	Context context;

	public RollPagerView getRollPagerView() {
		return rollPager;
	}

	public void refreshVisibility() {
		if (imageUrls.size() > 1) {
			singleImage.setVisibility(View.GONE);
			rollPager.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			deleteButton.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		} else if (imageUrls.size() == 1) {
			singleImage.setVisibility(View.VISIBLE);
			rollPager.setVisibility(View.GONE);
			singleImage.setImageURI(Uri.parse(imageUrls.get(0)));
			deleteButton.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.GONE);
			rollPager.setVisibility(View.GONE);
			singleImage.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param datalist
	 *            图片路径集合
	 */
	public void setData(List<String> datalist, BannerAdapter adapter,
			RelativeLayout emptyLayout, View.OnClickListener imageClickListener) {
		this.imageUrls = datalist;
		rollPager.setAdapter(adapter);
		this.adapter = adapter;
		this.emptyLayout = emptyLayout;
		// Tapping the empty state runs the caller's image click handler.
		emptyLayout.setOnClickListener(imageClickListener);
	}

	public MyRollPager(Context context) {
		super(context);
		// initView runs before context is stored, so it must use its parameter, not the field.
		initView(context);
		this.context = context;
	}

	public MyRollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		this.context = context;
	}

	public MyRollPager(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
		this.context = context;
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.myrollpager, this, true);
		rollPager = (RollPagerView) findViewById(R.id.myrollpager_rp);
		singleImage = (SimpleDraweeView) findViewById(R.id.myrollpager_iv);
		deleteButton = (ImageView) findViewById(R.id.myrollpager_delete_iv);

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button shows only in the one-image case, so this removes the sole entry, and
				// refreshVisibility then switches to the empty layout.
				imageUrls.remove(0);
				refreshVisibility();
			}
		});

	}

}
