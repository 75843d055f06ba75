/*
 * Edits a lesson plan held as one list of Classtime rows, where types 6 and 5 are lessons and
 * types 9, 8 and 7 are fixed rows. initViews starts the list as 9, 8, 7; lessons go ahead of the 8
 * and 7 rows, and the 9 row is dropped once a lesson exists. Tapping the type-8 row opens a bottom
 * popup to add one lesson, a row's change button reopens it to edit that row, and the type-7 row
 * starts AddmanyActivity, whose returned list is merged in. After each change, refrashlistview
 * re-sorts the lessons and pushes the list to the adapter, and the finish button returns it as the
 * "list" extra.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.adapter.ClassTimeAdapter;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.entity.Classtime;
import com.zenvavio.shixunlive.entity.MyTime;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 教学计划页面
 */
public class ClasstimeActivity extends BaseActivity implements OnClickListener {

	private List<Classtime> classtimes = new ArrayList<>();
	private ListView listView;
	private ClassTimeAdapter adapter;

	private TextView dateText, timeText, weekText;

	private View popupView;
	private PopupWindow popupWindow;
	private Button cancelButton, commitButton;

	/**
	 * Start time shown and edited in the popup; createPopup makes a new one each time, and commit
	 * passes this object as the lesson's start.
	 */
	private MyTime myTime;
	private NumberPicker numberPicker;
	/**
	 * Lesson length in minutes, taken from the picker's raw value as 10 + (raw - 10) * 5 and kept
	 * current by the value-change listener.
	 */
	private int numberPickerTime = 0;
	private int selectepos = -1;
	/**
	 * Index in classtimes of the row being edited, taken from the change button's tag before the
	 * popup opens in edit mode.
	 */
	private int typepos = 0;

	/**
	 * createPopup and the commit button both branch on this, so it must be set before showPopup.
	 */
	private int MODE = 8; // 7修改 8添加

	/**
	 * Raw picker values run from 10 to 56 and display as minutes 10 + (raw - 10) * 5, so 10 shows
	 * 10, 12 shows 20 and 56 shows 240. numberPickerTime is set directly for the default of 20
	 * because setValue does not fire the change listener.
	 */
	private void initPicker(NumberPicker numberPicker2) {
		numberPicker2.setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				return String.valueOf(10 + (value - 10) * 5);
			}
		});
		numberPicker2.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				numberPickerTime = 10 + (newVal - 10) * 5;
			}
		});

		numberPicker2.setMaxValue(56);
		numberPicker2.setMinValue(10);
		numberPicker2.setValue(12);
		numberPickerTime = (12 - 10) * 5 + 10;
		// Blocking descendant focus keeps the picker's inner text field from taking focus.
		numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * Same setup as initPicker but starting at a given raw value, for edit mode; raw 17 gives
	 * numberPickerTime = (17 - 10) * 5 + 10 = 45.
	 */
	private void initPickerValue(NumberPicker numberPicker2, int value) {
		numberPicker2.setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				return String.valueOf(10 + (value - 10) * 5);
			}
		});
		numberPicker2.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				numberPickerTime = 10 + (newVal - 10) * 5;
			}
		});

		numberPicker2.setMaxValue(56);
		numberPicker2.setMinValue(10);
		numberPicker2.setValue(value);
		numberPickerTime = (value - 10) * 5 + 10;
		numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * Merges lessons returned from AddmanyActivity in front of the type-8 row, then closes the
	 * list with fresh 8 and 7 rows and re-sorts.
	 */
	private void mergerclasstimes(ArrayList<Classtime> classtime) {

		// get(0) assumes the list is not empty; the leading type-9 row goes because lessons are
		// arriving.
		if (classtimes.get(0).getType() == 9) {
			classtimes.remove(0);
		}

		for (int i = 0; i < classtimes.size(); i++) {
			if (classtimes.get(i).getType() == 8) {
				// Each incoming row of type 6 or 5 is inserted at i + k, pushing the type-8 row
				// back. Once the last incoming row is placed, everything after it is cut,
				// including the old 8 and 7 rows. Rows of other types are skipped, and if the last
				// incoming row is one of them, no cut happens.
				for (int k = 0; k < classtime.size(); k++) {
					if (classtime.get(k).getType() == 6 || 5 == classtime.get(k).getType()) {
						classtimes.add(i + k, classtime.get(k));
						if (k + 1 == classtime.size()) {
							int startr = i + k + 1;
							while (startr < classtimes.size()) {
								classtimes.remove(startr);
							}
						}
					}
				}
			}
		}
		// Example: [A, 8, 7] merged with [X, Y] becomes [A, X, Y, 8, 7] before sorting.
		classtimes.add(new Classtime(8));
		classtimes.add(new Classtime(7));
		refrashlistview();
	}

	/**
	 * createPopup rebuilds the popup on every call, so it picks up the current MODE and typepos.
	 * The window is dimmed to 0.7 alpha until the dismiss listener restores it.
	 */
	private void showPopup() {
		createPopup();
		popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
	}

	private void refrashlistview() {
		// Bubble sort on a copy, ordered by the sign of MyTime.compare on start times. It runs
		// only with more than three rows, so the bare 9, 8, 7 list is left alone. j + 1 never
		// passes length - 2, the type-8 row, and the type check on s[j + 1] keeps that row from
		// moving, so the 8 and 7 rows stay last.
		if (classtimes.size() > 3) {
			Classtime[] s = classtimes.toArray(new Classtime[classtimes.size()]);
			for (int i = 0; i < s.length - 2; i++) {
				for (int j = 0; j < s.length - 2 - i; j++) {
					if (s[j + 1].getType() == 6 || s[j + 1].getType() == 5) {
						if (s[j].getStarttime().compare(s[j + 1].getStarttime()) < 0) {
							Classtime temp = s[j + 1];
							s[j + 1] = s[j];
							s[j] = temp;
						}
					}
				}
			}
			// The sorted array is copied back into the same list object rather than replacing it.
			classtimes.clear();
			for (int i = 0; i < s.length; i++) {
				classtimes.add(s[i]);
			}

		}
		adapter.setClasstimes(classtimes);
		adapter.notifyDataSetChanged();
	}

	private void createPopup() {
		popupView = getLayoutInflater().inflate(R.layout.window_selectdate_once, null, false);

		weekText = (TextView) popupView.findViewById(R.id.window_week_tv);
		cancelButton = (Button) popupView.findViewById(R.id.window_date_cancel_bt);
		cancelButton.setOnClickListener(this);
		commitButton = (Button) popupView.findViewById(R.id.window_date_commit_bt);
		commitButton.setOnClickListener(this);

		dateText = (TextView) popupView.findViewById(R.id.window_date_tv);
		dateText.setOnClickListener(this);
		timeText = (TextView) popupView.findViewById(R.id.window_time_tv);
		timeText.setOnClickListener(this);

		numberPicker = (NumberPicker) popupView.findViewById(R.id.window_long_picker);
		initPicker(numberPicker);


		// Add mode starts from getNow() advanced with addaday and set to 19:00, with the 20-minute
		// length from initPicker.
		if (this.MODE == 8) {
			myTime = new MyTime(getNow());
			myTime.addaday();
			myTime.setHour(19);
			myTime.setMinute(0);

			String s = "";
			try {
				// A ParseException is only printed, which leaves the weekday text empty.
				s = getWeekday(buildDate(myTime.getYear(), myTime.getMonth(), myTime.getDay()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			dateText.setText(myTime.getYear() + "年" + myTime.getMonth() + "月" + myTime.getDay() + "日");
			weekText.setText(s);
			timeText.setText("19:00");
		} else if (this.MODE == 7) {

			// Edit mode loads the row at typepos and turns its length back into a raw picker value
			// by inverting the display formula: a compare result of 45 gives 10 + (45 - 10) / 5 =
			// 17.
			myTime = new MyTime(classtimes.get(typepos).getStarttime());
			MyTime endTime = new MyTime(classtimes.get(typepos).getEndtime());

			int k = (int) (10 + (myTime.compare(endTime) - 10) / 5);

			initPickerValue(numberPicker, k);
			dateText.setText(myTime.getYear() + "年" + myTime.getMonth() + "月"
					+ myTime.getDay() + "日");
			weekText.setText(myTime.getweekdaytosting());

			// Minutes below 10 get a leading zero, so hour 9 and minute 5 show as "9:05"; the hour
			// is not padded.
			String mi = "";
			if (myTime.getMinute() < 10) {
				mi = ":" + 0;
			} else {
				mi = ":";
			}
			
			timeText.setText(myTime.getHour() + mi
					+ myTime.getMinute());

		}

		float density = getResources().getDisplayMetrics().density;
		// The popup is focusable and closes on an outside touch; its dismiss listener undoes the
		// dimming set in showPopup.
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
	 * Sets the edited row's start to myTime and its end to a copy of myTime moved by
	 * numberPickerTime minutes. The row is changed in place, so set puts the same object back at
	 * typepos.
	 */
	private void applyedit() {
		Classtime classtime = classtimes.get(typepos);
		classtime.setStarttime(myTime);
		classtime.setEndtime(new MyTime(myTime).addminute(numberPickerTime));
		classtimes.set(typepos, classtime);
	}

	/**
	 * Rebuilds the list around a new lesson. Type-9 rows are dropped, and a type-6 lesson from
	 * myTime to myTime plus numberPickerTime goes just before each type-8 row, so [9, 8, 7]
	 * becomes [lesson, 8, 7].
	 */
	private void postclasstime() {
		List<Classtime> s = new ArrayList<>();
		for (int i = 0; i < classtimes.size(); i++) {
			
			Classtime classtime = classtimes.get(i);
			if (classtime.getType() == 9) {
				continue;
			} else if (classtime.getType() == 8) {
				MyTime endtime = new MyTime(myTime).addminute(numberPickerTime);
				s.add(new Classtime(6, myTime, endtime));
			}
			
			
			s.add(classtimes.get(i));
		}
		classtimes.clear();
		for (int i = 0; i < s.size(); i++) {
			classtimes.add(s.get(i));
		}
		s.clear();
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.classtime_listview);
		listView.setDivider(null);

		// Starting rows; replaced below if the caller passed a "list" extra.
		Classtime c9 = new Classtime(9);

		classtimes.add(c9);

		Classtime c = new Classtime(8);

		classtimes.add(c);

		Classtime c2 = new Classtime(7);
		classtimes.add(c2);

		adapter = new ClassTimeAdapter(this, classtimes, new ClassTimeAdapter.ClassTimeListener() {
			@Override
			public void onActionClick(View view) {
				switch (view.getId()) {
				case R.id.item_classtime_once_delete:
					// The tag holds the row's position in classtimes. A list that then begins 8, 7
					// has no lessons left, so the type-9 row is restored in front; get(1) assumes
					// at least two rows remain.
					int pos = (int) view.getTag();

					classtimes.remove(pos);
					if (classtimes.get(0).getType() == 8&& classtimes.get(1).getType() == 7) {
						classtimes.add(0, new Classtime(9));
					}
					refrashlistview();
					break;
				case R.id.item_classtime_once_change:
					// MODE and typepos must be set before showPopup, because createPopup reads
					// both.
					MODE = 7;
					typepos = (int) view.getTag();
					showPopup();
					break;
				}
				
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Classtime classtime = (Classtime) adapter.getItem(position);

				// The type-8 row opens the popup in add mode. The type-7 row starts
				// AddmanyActivity with request code 99, whose result onActivityResult merges.
				if (classtime.getType() == 8) {
					MODE = 8;
					showPopup();
				}
				if (classtime.getType() == 7) {
					Intent intent = new Intent(ClasstimeActivity.this, AddmanyActivity.class);
					startActivityForResult(intent, 99);
				}
			}
		});

		setTitleText("教学计划");
		setFinishListener(new ClickCallback() {
			@Override
			public void onClick(View v) {
				// The list is returned only when it has more than two rows and no type-9 row leads
				// it. While the 9 row leads, a toast asks for lessons; with two or fewer rows the
				// tap does nothing.
				if (classtimes.size() > 2) {
					if(classtimes.get(0).getType()!=9){
					Intent intent = new Intent();
					intent.putExtra("list", (Serializable) classtimes);
					setResult(RESULT_OK, intent);
					finish();
					}else{
						Toast.makeText(ClasstimeActivity.this,"请添加课时！！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		setReturnListener(new ClickCallback() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// A list passed in by the caller replaces the starting rows; the list object built above
		// is cleared and refilled rather than swapped.
		@SuppressWarnings("unchecked")
		ArrayList<Classtime> classtime = (ArrayList<Classtime>) getIntent().getSerializableExtra("list");
		if (classtime != null) {
			classtimes.clear();
			for (int i = 0; i < classtime.size(); i++) {
				classtimes.add(classtime.get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 99 with a non-null "list" is merged; every result
		// still goes on to the base class.
		if (resultCode == RESULT_OK) {
			if (requestCode == 99) {
				ArrayList<Classtime> classtime = (ArrayList<Classtime>) data.getSerializableExtra("list");
				if (classtime != null) {
					mergerclasstimes(classtime);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.window_date_cancel_bt:
			popupWindow.dismiss();
			break;
		case R.id.window_date_commit_bt:
			// When myTime compares positive against the current moment, a toast shows and the
			// popup stays open with nothing saved. Otherwise the add or edit is applied, the popup
			// closes and the list is re-sorted.
			if (myTime.compare(new MyTime(new Date())) > 0) {
				Toast.makeText(ClasstimeActivity.this, "所选日期大于当前日期", Toast.LENGTH_SHORT).show();
			} else {
				if (MODE == 8) {
					postclasstime();
					popupWindow.dismiss();
				} else if (MODE == 7) {
					applyedit();
					popupWindow.dismiss();
				}
				refrashlistview();
			}
			break;
		case R.id.window_date_tv:
			// The date and time labels hand myTime and the text views to the base activity's
			// pickers.
			showDatePicker(dateText, myTime, weekText);
			break;
		case R.id.window_time_tv:
			showTimePicker(timeText, myTime);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up its views.
		setContentView(R.layout.activity_classtime);
		initViews();
	}
}
