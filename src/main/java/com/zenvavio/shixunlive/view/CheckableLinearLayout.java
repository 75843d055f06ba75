/*
 * A LinearLayout that implements Checkable and shows its state through its background: white when
 * checked, light gray when not. setChecked and toggle both store the flag and then repaint, so the
 * color follows the stored state.
 */
package com.zenvavio.shixunlive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.zenvavio.shixunlive.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Starts unchecked, but no constructor repaints, so the background stays as the layout set it
	 * until setChecked or toggle first runs.
	 */
	private boolean checked = false;

	private void updateBackground(boolean checked) {
		if (checked)
			this.setBackgroundColor(getResources().getColor(R.color.white));
		else
			this.setBackgroundColor(getResources().getColor(R.color.lightgray));
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		updateBackground(checked);
	}

	@Override
	public void toggle() {
		checked = !checked;
		updateBackground(checked);
	}

}
