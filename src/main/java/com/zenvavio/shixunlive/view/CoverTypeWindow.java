/*
 * Builds a full-width popup offering to pick a cover image from the gallery or to cancel. The
 * camera button is wired but hidden. Picking and capturing start through startActivityForResult on
 * the given activity, so results return to that activity's onActivityResult with request code 1141
 * for the gallery and 1142 for the camera. The popup is returned unshown, and any dismissal resets
 * the activity window alpha to 1.
 */
package com.zenvavio.shixunlive.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenvavio.shixunlive.R;

public class CoverTypeWindow {
	/**
	 * Annotated for API 16 because View.setBackground below exists only from that level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static PopupWindow create(final Activity activity) {
		View windowBody = activity.getLayoutInflater().inflate(
				R.layout.window_selectcover_type, null, false);
		float density = activity.getResources().getDisplayMetrics().density;
		final PopupWindow popup = new PopupWindow(windowBody,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		Button cameraBT = (Button) windowBody
				.findViewById(R.id.window_cemera_bt);
		// Hidden, so only the gallery and cancel buttons can be reached, even though the camera
		// listener stays attached.
		cameraBT.setVisibility(View.GONE);
		cameraBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				takePhoto(activity);
			}
		});
		((Button) windowBody.findViewById(R.id.window_cancel_bt))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});

		Button photoButton = (Button) windowBody
				.findViewById(R.id.window_photo_bt);
		photoButton.setBackground(activity.getResources().getDrawable(
				R.drawable.bottom_bg));
		photoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pickImage(activity);
				popup.dismiss();
			}
		});

		popup.setAnimationStyle(R.style.AnimationFade);
		// A non-null background drawable lets the outside-touch and back-key dismissal set below
		// take effect on older platform versions.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				activity.getWindow().setAttributes(lp);
			}
		});

		return popup;
	}

	/**
	 * 获取手机上图片功能
	 * @param activity
	 */
	private static void pickImage(Activity activity) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		int PICK_PHOTO_FOR_AVATAR = 1141;
		activity.startActivityForResult(photoPickerIntent,
				PICK_PHOTO_FOR_AVATAR);
	}

	/**
	 * 获取拍照的功能
	 * @param activity
	 */
	private static void takePhoto(Activity activity) {
		// create and start camera intent;
		final int TAKE_PHOTO_FOR_AVATAR = 1142;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent, TAKE_PHOTO_FOR_AVATAR);
	}

}
