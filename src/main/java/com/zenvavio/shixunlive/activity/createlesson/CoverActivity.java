/*
 * Lets the user choose a lesson cover from the gallery or the camera and returns it to the caller.
 * Tapping either image opens a bottom popup whose buttons start a pick (request 0) or a capture
 * (request 1). onActivityResult decodes the chosen Uri through the ContentResolver, shows it and
 * hides the selection layout. An incoming image, given as the intent's data Uri or a "bitmap"
 * extra, is shown first, and the finish button hands back the chosen Uri.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CoverActivity extends BaseActivity implements OnClickListener {

	private ImageView coverImage;
	private ImageView addCoverImage;
	private RelativeLayout selectCoverLayout;
	/**
	 * Uri of the image chosen on this visit; it stays null until a pick or capture result arrives,
	 * and only then goes into the result.
	 */
	private Uri coverImageUri;
	private Uri captureUri; // the camera's file, the cover once the camera hands a photo back
	private Bitmap coverImageBitmap;

	private View popupView;
	private PopupWindow popupWindow;
	private LinearLayout contentLayout;
	private Button cancelButton, photoButton, cameraButton;

	/**
	 * Builds a new popup on every call with camera, gallery and cancel buttons. The caller shows
	 * it and dims the window, and the dismiss listener brings back full opacity.
	 */
	private void createPopup() {
		popupView = getLayoutInflater().inflate(R.layout.window_selectcover_type, null, false);


		cameraButton = (Button) popupView.findViewById(R.id.window_cemera_bt);
		cameraButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		cancelButton = (Button) popupView.findViewById(R.id.window_cancel_bt);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		photoButton = (Button) popupView.findViewById(R.id.window_photo_bt);
		photoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});

		float density = getResources().getDisplayMetrics().density;
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

	}

	/**
	 * Request code 0; the picked image's Uri comes back as the result intent's data.
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}

	/**
	 * Request code 1. EXTRA_OUTPUT makes the camera write to the file named here, so the result is
	 * read back from captureUri rather than from the returned intent.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The folder under external storage is created on first use. Each capture gets a new file
		// named by the current time in milliseconds, so photos do not overwrite each other.
		String path = Environment.getExternalStorageDirectory() + "/zenvavio/picture";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		if (!file.exists()) {
		}

		captureUri = Uri.fromFile(new File(file, System.currentTimeMillis() + ".jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void initViews() {
		super.initViews();
		selectCoverLayout = (RelativeLayout) findViewById(R.id.select_cover_cover);
		contentLayout = (LinearLayout) findViewById(R.id.cover_this_layout);
		setFinishListener(new ClickCallback() {
			@Override
			public void onClick(View v) {
				// The chosen Uri goes in as data and the bitmap as an extra, each only when set.
				// With neither, RESULT_OK is still sent with an empty intent.
				Intent intent = new Intent();
				if (coverImageUri != null) {
					intent.setData(coverImageUri);
				}
				if (coverImageBitmap != null) {
					intent.putExtra("bitmap", coverImageBitmap);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		setReturnListener(new ClickCallback() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		coverImage = (ImageView) findViewById(R.id.picture_cover);
		// The cover image and the add-cover image open the same popup the same way.
		coverImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createPopup();
				popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.7f;
				getWindow().setAttributes(lp);
			}
		});
		addCoverImage = (ImageView) findViewById(R.id.addcover_iv);
		addCoverImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createPopup();
				popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.7f;
				getWindow().setAttributes(lp);
			}
		});

		// A caller's image is shown at start: a data Uri is decoded through the ContentResolver,
		// otherwise a "bitmap" parcelable extra is used. The selection layout stays visible and
		// coverImageUri stays null here, so finishing without a new choice returns no Uri.
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getData() != null) {
				ContentResolver resolver = getContentResolver();
				try (InputStream in = resolver.openInputStream(intent.getData())) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					coverImage.setImageBitmap(bitmap);
				} catch (IOException e) {
					Log.e("Exception", e.getMessage(), e);
				}
			} else {
				Bitmap bitmap = (Bitmap) intent.getParcelableExtra("bitmap");
				if (bitmap != null) {
					coverImage.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery result's Uri comes from the returned intent. try-with-resources closes the
		// stream; an IOException is only logged, and the current image and popup stay as they
		// were.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			coverImageUri = data.getData();
			ContentResolver resolver = getContentResolver();
			try (InputStream in = resolver.openInputStream(coverImageUri)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				selectCoverLayout.setVisibility(View.GONE);
				coverImage.setImageBitmap(bitmap);
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
			}
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// 将保存在本地的图片取出并显示在界面上
			ContentResolver resolver = getContentResolver();
			// The photo replaces any earlier image; captureUri is the file set in takePhoto.
			coverImageUri = captureUri;
			try (InputStream in = resolver.openInputStream(coverImageUri)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);

				// As in the gallery branch, the selection layout is hidden and an open popup
				// closed once the stream is read.
				selectCoverLayout.setVisibility(View.GONE);
				coverImage.setImageBitmap(bitmap);
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

			} catch (IOException e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_cover_cover:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews needs the layout set first; captureUri is restored afterwards, which is enough
		// because it is read only when a capture result arrives.
		setContentView(R.layout.activity_cover);
		initViews();
		setTitleText("设置课程封面");
		if (savedInstanceState != null) { // 相机打开时本页被系统回收，取回拍照文件
			captureUri = savedInstanceState.getParcelable("captureUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read back in onCreate.
		outState.putParcelable("captureUri", captureUri);
	}
}
