/*
 * Edits the rule for joining a class late. Listeners keep two checkbox pairs in opposite states:
 * allow versus refuse entry, and full versus partial charge. The charge pair sits in a layout that
 * is visible only while entry is allowed. On finish the choice goes back as the int extras
 * jumprule and jumpcharge, and initViews restores an earlier choice from the same extras on the
 * incoming intent.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.BaseActivity;

public class RuleofenterActivity extends BaseActivity {

	private CheckBox cantEnterCheckBox;
	private CheckBox allCheckBox;
	private CheckBox notAllCheckBox;
	private CheckBox canEnterCheckBox;
	private LinearLayout detailLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruleofenter);
		initViews();
	}

	/**
	 * Each listener sets its partner to the opposite state. onCheckedChanged fires only when a box
	 * actually changes, so the partner's echo sets a value that is already held and the exchange
	 * stops after one round.
	 */
	private void setupCheckListeners() {
		cantEnterCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean check) {
				// Refusing entry hides the charge options, which apply only when joining is
				// allowed.
				if (check) {
					detailLayout.setVisibility(View.GONE);
					canEnterCheckBox.setChecked(false);
				}else {
					detailLayout.setVisibility(View.VISIBLE);
					canEnterCheckBox.setChecked(true);
				}
					
			}
		});
		canEnterCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean cheked) {
				if (cheked) {
					detailLayout.setVisibility(View.VISIBLE);
					cantEnterCheckBox.setChecked(false);
				}else {
					detailLayout.setVisibility(View.GONE);
					cantEnterCheckBox.setChecked(true);
				}
			}
		});
		allCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean check) {
				if (check) {
					notAllCheckBox.setChecked(false);
				}else {
					notAllCheckBox.setChecked(true);
				}
			}
		});
		notAllCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean check) {
				if (check) {
					allCheckBox.setChecked(false);
				}else {
					allCheckBox.setChecked(true);
				}
			}
		});
	}

	@Override
	protected void initViews(){
		super.initViews();
		cantEnterCheckBox = (CheckBox) findViewById(R.id.ruleofenter_chectbox_cant);
		allCheckBox = (CheckBox) findViewById(R.id.ruleofenter_chectbox_all);
		notAllCheckBox = (CheckBox) findViewById(R.id.ruleofenter_chectbox_notall);
		canEnterCheckBox = (CheckBox) findViewById(R.id.ruleofenter_chectbox_can);
		detailLayout = (LinearLayout) findViewById(R.id.ruleofenter_ll);
		setupCheckListeners();
		setTitleText("插班规则");
		setFinishListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				if (canEnterCheckBox.isChecked()) {
					intent.putExtra("jumprule", 0);// 0为允许插班，1为不允许
					if (allCheckBox.isChecked()) {
						intent.putExtra("jumpcharge", 1); // 1为全额收费，2为非全额收费
					}else {
						intent.putExtra("jumpcharge", 2); //1为全额收费，2为非全额收费
					}
				}else {
					intent.putExtra("jumprule", 1);// 0为允许插班，1为不允许
					// With entry refused, jumpcharge is sent as 0, outside the charge values used
					// above.
					intent.putExtra("jumpcharge", 0); // 1为全额收费，2为非全额收费
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		setReturnListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// -1 marks a missing extra, in which case the boxes keep their layout defaults; a
		// jumpcharge other than 1 or 2 leaves the charge pair as it is.
		int jumprule = getIntent().getIntExtra("jumprule", -1); 
		int jumpcharge = getIntent().getIntExtra("jumpcharge", -1);
		if (jumprule != -1) {
			if (jumprule == 0) {
				canEnterCheckBox.setChecked(true);
				if (jumpcharge == 1) {
					allCheckBox.setChecked(true);
				}else if (jumpcharge == 2) {
					allCheckBox.setChecked(false);
				}
			}else if(jumprule == 1){
				// This fires the listener only if the box was checked; the listener then checks
				// the refuse box and hides the details.
				canEnterCheckBox.setChecked(false);
			}
		}
	}
}
