/*
 * Holds the title, link and description to share, and builds a fresh bottom popup each time toggle
 * opens one. Opening fades the activity window to 0.75 alpha over 240 ms, and any dismissal fades
 * it back to 1 over 300 ms through the dismiss listener. The SharePopup itself handles clicks on
 * both share items: each calls WeChatHelper.shareWebpage with the stored fields and then closes
 * the popup.
 */
package com.zenvavio.shixunlive.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.util.WeChatHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Bottom share sheet for a web page. The last shareWebpage argument selects the target: a chat
 * (WXSceneSession) from the session item and the timeline (WXSceneTimeline) from the other item.
 */
public class SharePopup implements View.OnClickListener {
	private boolean flags[] = { false };
	private float dimAlpha = 0.75f;
	private Activity activity;

	/**
	 * Each frame writes the animated value into one shared LayoutParams object and reapplies it to
	 * the window. Two overlapping fades therefore both write the same alpha field.
	 */
	private void animateAlpha(float start, float end, int duration) {
		final WindowManager.LayoutParams params = this.activity.getWindow()
				.getAttributes();
		ValueAnimator animator = ValueAnimator.ofFloat(start, end);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				params.alpha = value;
				SharePopup.this.activity.getWindow().setAttributes(params);
			}
		});
		animator.start();
	}

	private String shareTitle;
	private String shareUrl;
	private String shareDesc;

	public SharePopup(Activity activity, String shareTitle, String shareUrl,
			String shareDesc) {
		this.activity = activity;
		this.shareTitle = shareTitle;
		this.shareUrl = shareUrl;
		this.shareDesc = shareDesc;
	}

	private PopupWindow popupWindow;

	/**
	 * Each call inflates a new view and popup and replaces the field, so a popup from an earlier
	 * open is no longer reachable through it.
	 */
	private void showPopup(View view) {
		View windowBody = LayoutInflater.from(this.activity).inflate(
				R.layout.window_share, null);
		LinearLayout session = (LinearLayout) windowBody
				.findViewById(R.id.window_share_session_ll);
		session.setOnClickListener(this);
		LinearLayout pyq = (LinearLayout) windowBody
				.findViewById(R.id.window_share_pengyouquan_ll);
		pyq.setOnClickListener(this);

		popupWindow = new PopupWindow(windowBody,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		animateAlpha(1f, dimAlpha, 240);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				animateAlpha(dimAlpha, 1f, 300);
			}
		});
	}

	public SharePopup toggle(View view) {
		// A sheet that is showing closes; one never shown or already dismissed opens anew.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			showPopup(view);
		}
		return this;
	}

	/**
	 * Returns whether the popup was showing beforehand, which lets a caller tell whether anything
	 * closed. dismiss runs even when the popup is hidden, and false comes back when no popup was
	 * ever opened.
	 */
	public boolean dismissIfShowing() {
		boolean showing = false;
		if (popupWindow != null) {
			showing = popupWindow.isShowing();
			popupWindow.dismiss();
		}
		return showing;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.window_share_session_ll:
			WeChatHelper.shareWebpage(shareTitle, shareUrl, shareDesc,
					activity, SendMessageToWX.Req.WXSceneSession);
			dismissIfShowing();
			break;
		case R.id.window_share_pengyouquan_ll:
			WeChatHelper.shareWebpage(shareTitle, shareUrl, shareDesc,
					activity, SendMessageToWX.Req.WXSceneTimeline);
			dismissIfShowing();
			break;
		default:
		}
	}
}
