/*
 * Shows the activity_renzheng layout under a title; both the finish and return buttons just close
 * the screen.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.os.Bundle;
import android.view.View;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.BaseActivity;

public class RenzhengActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renzheng);
		initViews();
		setTitleText("成为生效老师");
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Neither button sets a result, so a caller waiting for one receives RESULT_CANCELED.
		setFinishListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setReturnListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
