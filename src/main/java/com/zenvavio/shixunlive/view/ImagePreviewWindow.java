/*
 * Shows a full-screen, swipeable preview of a list of image strings in a popup, and closes it
 * again. show first calls showImages, which must run first because it creates the popup and
 * content view held in static fields. It then centers the popup over parent and dims the activity
 * window to 0.7, and dismissal restores alpha 1. Each showImages call replaces the static popup,
 * so dismiss acts only on the most recent one, drops its reference and clears Fresco's memory and
 * disk caches.
 */
package com.zenvavio.shixunlive.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.jude.rollviewpager.RollPagerView;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.adapter.ImagePagerAdapter;

import java.util.List;

public class ImagePreviewWindow {
	private static PopupWindow popupWindow;

	public interface ImagePreviewListener {

	}

	/**
	 * 关闭图片预览窗口
	 */
	public static void dismiss() {
		// Does nothing when no preview exists or it is already hidden. Repeated calls, such as
		// from both the pager tap and the adapter's close callback, therefore clear the caches
		// only once.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			ImagePipeline imagePipeline = Fresco.getImagePipeline();
			imagePipeline.clearMemoryCaches();
			imagePipeline.clearDiskCaches();
			imagePipeline.clearCaches();
		}
	}

	/**
	 * 显示的时候，父布局处理
	 */
	public static void show(Activity activity, View parent,
			final List<String> images, int position,
			final ImagePreviewListener listener) {
		showImages(activity, images, position, listener);
		// Relies on showImages having just replaced popupWindow. parent only supplies the window
		// token, and the offset (0, 0) centers the preview.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
	}

	private static View contentView;

	/**
	 * 预览图片的显示
	 */
	public static void showImages(final Activity activity,
			final List<String> images, int position, ImagePreviewListener listener) {
		contentView = activity.getLayoutInflater().inflate(
				R.layout.rollimagewindow, null, false);
		LinearLayout deleteLayout = (LinearLayout) contentView
				.findViewById(R.id.imgwindow_delete_ll);
		LinearLayout leftLayout = (LinearLayout) contentView
				.findViewById(R.id.imgwindow_left_ll);
		LinearLayout rightLayout = (LinearLayout) contentView
				.findViewById(R.id.imgwindow_right_ll);
		LinearLayout bottomLayout = (LinearLayout) contentView
				.findViewById(R.id.imgwindow_bottom_ll);
		final RollPagerView rollPager = (RollPagerView) contentView
				.findViewById(R.id.rollimagewindow_roll);
		ImagePagerAdapter adapter = new ImagePagerAdapter(activity, images,
				new ImagePagerAdapter.PageListener() {

					@Override
					public void onClose() {
	                    System.out.println("onclick -------------");
						dismiss();
					}
				});
		rollPager.setAdapter(adapter);
		rollPager.setPlayDelay(0);
		rollPager.setHintView(null);
		// Opens on the tapped image, since position is an index into images.
		rollPager.getViewPager().setCurrentItem(position);
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Steps back one page and does nothing at the first image, index 0.
				if (rollPager.getViewPager().getCurrentItem() > 0) {
					rollPager.getViewPager().setCurrentItem(
							rollPager.getViewPager().getCurrentItem() - 1);
				}
			}
		});
		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Advances only while a next image exists: with 3 images the index stops at 2,
				// because 2 + 1 < 3 fails.
				if (rollPager.getViewPager().getCurrentItem() + 1 < images
						.size()) {
					rollPager.getViewPager().setCurrentItem(
							rollPager.getViewPager().getCurrentItem() + 1);
				}

			}
		});

		rollPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// Outside touches are ignored, so the preview closes by the back key, the pager tap or the
		// adapter's close callback.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				activity.getWindow().setAttributes(lp);
			}
		});
	}
}
