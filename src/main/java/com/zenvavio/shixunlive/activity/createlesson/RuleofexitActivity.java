/*
 * Edits the rule for leaving a class with a refund. Three checkboxes choose a class-count limit, a
 * days-before-start limit or no refund; the first two open a numeric dialog that sets exitClass or
 * exitDay and the matching label. The click listeners and the dialog share refundRule, exitClass
 * and exitDay. The finish button returns them as refundrule, exit_class and exit_day once any box
 * is checked. An earlier rule is restored from the refundrule, day and class extras of the
 * incoming intent.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.util.CourseTypes.LimitType;

public class RuleofexitActivity extends BaseActivity{
	
	private LinearLayout anytimeLayout,ruleLayout;
	private CheckBox anytimeCheckBox,limitTimeCheckBox,unableExitCheckBox;
	private TextView exitTimeView,classTextView;

	/**
	 * The limit not in use is -1 after the dialog and 0 after the other paths; for example,
	 * entering 3 in the days dialog leaves exitClass -1 and exitDay 3.
	 */
	private int exitClass = 0;
	private int exitDay = 0;
	private LimitType refundRule = LimitType.NON_SUPPORT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruleofexit);
		initViews();
	}

	/**
	 * The limit it sets depends on textView: the class label means a class count, and any other
	 * view means days.
	 */
	private void showInputDialog(String title,final TextView textView){
		final EditText et = new EditText(this);
		et.setHint("最小可输入1"); // 设置hint
		et.setInputType(InputType.TYPE_CLASS_NUMBER); // 设置输入类型为数字
		final	AlertDialog dialog = new AlertDialog.Builder(this)
		.setView(et).setTitle(title)
		.setPositiveButton(android.R.string.ok, null)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				// Cancel does not leave the limit unset: it applies 0 with the matching label and
				// clears the other limit the same way OK does.
				if (textView.getId() == R.id.ruleofext_class_tv) {
					classTextView.setText("0节课前可退");
					exitClass = 0;
					exitDay = -1;
					exitTimeView.setText("");
					
				}else {
					exitTimeView.setText("开课前0天可退");
					exitClass = -1;
					exitDay = 0;
					anytimeCheckBox.setChecked(false);
					unableExitCheckBox.setChecked(false);
					classTextView.setText("");
				}
			}
		}).create();
		
		// The OK button gets its own listener once the dialog shows, replacing the builder's
		// auto-dismiss, so bad input keeps the dialog open for another try.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String ctm = et.getText().toString();
						// Empty input is ignored and the dialog stays open.
						if(ctm!=null&&!ctm.equals("")){
							int time;
							try {
								time = Integer.parseInt(ctm);
							} catch (NumberFormatException e) {
								time = 0; // 超出int范围按输入有误处理
							}
							// Values below 1, including overflow mapped to 0 above, clear the
							// field and show an error. For example, "3" in the class dialog sets
							// the label to 3 classes, exitClass to 3 and exitDay to -1.
							if (time<1) {
								Toast.makeText(dialog.getContext(), "输入有误，请重新输入", Toast.LENGTH_SHORT).show();
								et.setText("");
								
							}else{
								if (textView.getId() == R.id.ruleofext_class_tv) {
									classTextView.setText(time + "节课前可退");	
									exitClass = time;
									exitDay = -1;
									exitTimeView.setText("");
								}else {
									exitTimeView.setText(time+"天");	
									exitClass = -1;
									exitDay = time;
									anytimeCheckBox.setChecked(false);
									unableExitCheckBox.setChecked(false);
									classTextView.setText("");
								}
								dialog.dismiss();
							}
						}
					}
				});
			}
		});
		dialog.show();
	}
	
	@Override
	protected void initViews(){
		super.initViews();
		
		anytimeLayout = (LinearLayout) findViewById(R.id.ruleofexit_anytime_ll);
		exitTimeView = (TextView) findViewById(R.id.ruleofexit_exit_time_tv);
		ruleLayout = (LinearLayout) findViewById(R.id.ruleofexit_ll);
		classTextView = (TextView) findViewById(R.id.ruleofext_class_tv);
		setTitleText("退班规则");
		setFinishListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// A rule is returned only if one of the three boxes is checked, even though
				// refundRule already starts as NON_SUPPORT.
				if (anytimeCheckBox.isChecked() || unableExitCheckBox.isChecked() || limitTimeCheckBox.isChecked()) {
					intent.putExtra("refundrule", refundRule.toString());
					intent.putExtra("exit_class", exitClass);
					intent.putExtra("exit_day", exitDay);
					setResult(RESULT_OK, intent);
					finish();
				}else {
					Toast.makeText(RuleofexitActivity.this, "请选择规则", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		setReturnListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These boxes use click listeners, which react only to user taps; the setChecked calls
		// inside them and in the restore code do not trigger them. Tapping a box off leaves
		// refundRule and the limits as they were.
		anytimeCheckBox = (CheckBox) findViewById(R.id.rule_exit_anytime_checkbox);
		anytimeCheckBox.setChecked(false);
		anytimeCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(anytimeCheckBox.isChecked()){
					exitTimeView.setText("");
					classTextView.setText("");
					// This box selects LIMIT_CLASSES and opens the class-count dialog.
					refundRule = LimitType.LIMIT_CLASSES;
					exitDay = 0;
					showInputDialog("请输入第几节课前可退", classTextView);
					limitTimeCheckBox.setChecked(false);
					unableExitCheckBox.setChecked(false);
				}
			}

			
		});
		limitTimeCheckBox = (CheckBox) findViewById(R.id.rule_exit_limittime_checkbox);
		limitTimeCheckBox.setChecked(false);
		limitTimeCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(limitTimeCheckBox.isChecked()){
					exitTimeView.setText("");
					classTextView.setText("");
					// This box selects LIMIT_TIME and opens the days dialog.
					refundRule = LimitType.LIMIT_TIME;
					exitClass = 0;
					showInputDialog("请输入开课前几天可退", exitTimeView);
					anytimeCheckBox.setChecked(false);
					unableExitCheckBox.setChecked(false);
				}
			}

			
		});
		unableExitCheckBox = (CheckBox) findViewById(R.id.rule_exit_unableexit_checkbox);
		unableExitCheckBox.setChecked(false);
		unableExitCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(unableExitCheckBox.isChecked()){
					exitTimeView.setText("");
					classTextView.setText("");
					exitClass = 0;
					exitDay = 0;
					refundRule = LimitType.NON_SUPPORT;
					limitTimeCheckBox.setChecked(false);
					anytimeCheckBox.setChecked(false);
				}
			}

			
		});

		// Restores an earlier rule: the string picks the box, and the limit comes from the "day"
		// or "class" extra, defaulting to 0.
		Intent intent = getIntent();
		if (intent.getStringExtra("refundrule")!=null) {
			if (intent.getStringExtra("refundrule").equals("NON_SUPPORT")) {
				refundRule = LimitType.NON_SUPPORT;
				exitDay = 0;
				exitClass = 0;
				anytimeCheckBox.setChecked(false);
				limitTimeCheckBox.setChecked(false);
				unableExitCheckBox.setChecked(true);
				
			}else if (intent.getStringExtra("refundrule").equals("LIMIT_TIME")) {
				refundRule = LimitType.LIMIT_TIME;
				exitDay = intent.getIntExtra("day", 0);
				exitTimeView.setText("开课前" + exitDay + "天可退");
				exitClass = 0;
				anytimeCheckBox.setChecked(false);
				limitTimeCheckBox.setChecked(true);
				unableExitCheckBox.setChecked(false);
			}else if (intent.getStringExtra("refundrule").equals("LIMIT_CLASSES")) {
				refundRule = LimitType.LIMIT_CLASSES;
				exitDay = 0;
				exitClass = intent.getIntExtra("class", 0);	
				classTextView.setText(exitClass+"节课前可退");
				anytimeCheckBox.setChecked(true);
				limitTimeCheckBox.setChecked(false);
				unableExitCheckBox.setChecked(false);
			}
		}
	}
}
