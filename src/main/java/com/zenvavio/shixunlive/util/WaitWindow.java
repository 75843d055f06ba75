/*
 * Shows a full-screen modal wait popup, a spinning image over a translucent layer, and removes it
 * again. toggle and dismiss both work on the single popupWindow field, which holds the most
 * recently shown popup. toggle builds a fresh popup each time it shows one.
 */
package com.zenvavio.shixunlive.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvavio.shixunlive.R;

public class WaitWindow {

	private PopupWindow popupWindow;
	private Context context;
	public WaitWindow(Context context) {
		this.context = context;
	}

	private void showWait(View view){
		final LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.window_wait, null);
		ImageView wait_iv = (ImageView) contentView.findViewById(R.id.window_wait_iv);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.circle);
		TextView wait_tv = (TextView) contentView.findViewById(R.id.window_wait_tv);
		wait_tv.setVisibility(View.GONE);
		wait_iv.startAnimation(animation);
		LinearLayout wait_ll = (LinearLayout) contentView.findViewById(R.id.window_wait_ll);
		// Alpha 150 of 255 leaves the background about 59% opaque, so the screen behind shows
		// through.
		wait_ll.getBackground().setAlpha(150);
		// The last argument makes the popup focusable, so it takes key input while shown.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The view supplies the window to show in; the popup fills that window from the bottom
		// edge.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	// 窗口正在显示则关闭，否则创建并显示
	public WaitWindow toggle(View view){
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}else{
			showWait(view);
		}
		return this;
	}
	// 关闭窗口，返回关闭前是否正在显示
	public boolean dismiss(){
		if(popupWindow != null){
			boolean isshowing = popupWindow.isShowing();
			popupWindow.dismiss();
			return isshowing;
		}else
			return false;
	}
}
