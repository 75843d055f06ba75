/*
 * Edits the course detail text, prefilled from UserSession. Finishing with non-empty text saves it
 * to UserSession and returns it as the "detail" extra; empty text only shows a toast and keeps the
 * page open.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.util.UserSession;

public class DetailActivity extends BaseActivity{
	private EditText detailEdit;
	UserSession detailStore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initViews();
		setTitleText("课程详情");
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		detailEdit=(EditText) findViewById(R.id.detail_ed);	
		detailStore = new UserSession(DetailActivity.this);

		// The text "no detail" counts as nothing saved and leaves the field empty.
		String detail = detailStore.getCourseDetail();
		if (!detail.equals("no detail")) {
			detailEdit.setText(detail);
		}
		
		setFinishListener(new ClickCallback() {
			@Override
			public void onClick(View v) {
				if(detailEdit.getText().toString().equals("")||detailEdit.getText().toString()==null||detailEdit.getText().toString().isEmpty()){
					Toast.makeText(DetailActivity.this,"请输入内容介绍！！", Toast.LENGTH_SHORT).show();
				}else{
					detailStore.saveCourseDetail(detailEdit.getText()
							.toString());
					Intent intent = new Intent();
					intent.putExtra("detail", detailEdit.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// Back closes the page without saving or setting a result, so the caller gets the default
		// RESULT_CANCELED.
		setReturnListener(new ClickCallback() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
