/*
 * Passes its arguments straight to PopupWindow; whether it takes focus depends on the focusable
 * argument the caller passes.
 */
package com.zenvavio.shixunlive.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The gift window's popup; focusable so it takes the touches while shown.
 */
public class FocusPopupWindow extends PopupWindow {
	public FocusPopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}
}
