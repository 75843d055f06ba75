/*
 * Builds a repeating lesson schedule from three inputs: the weekdays chosen in a multi-choice
 * dialog, a start and end date chosen in a bottom popup, and a start time plus duration chosen on
 * NumberPickers in a second popup. Each popup inflates a new view on every open and dims the
 * window until it is dismissed. The title bar's finish action calls buildClassTimes, which walks
 * day by day from startTime to endTime and returns one Classtime per selected weekday as the
 * "list" extra of the result. onCreate must seed the dates and the time defaults before any popup
 * opens.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.entity.Classtime;
import com.zenvavio.shixunlive.entity.MyTime;

import java.util.ArrayList;
import java.util.List;

public class AddmanyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout weekdayLayout;
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;
    private TextView weekdayText;
    private TextView dateText;
    private TextView timeText;
    private TextView startWeekText;
    private TextView endWeekText;
    private TextView startDateText;
    private TextView endDateText;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private Button cancelButton;
    private Button commitButton;
    private PopupWindow dateWindow;
    private PopupWindow timeWindow;
    private View dateView;
    private View timeView;
    private MyTime startTime;
    private MyTime endTime;
    /**
     * Start time and duration in minutes, shared by the three pickers, buildClassTimes and the
     * time popup's commit. onCreate sets them to 9, 0 and 10.
     */
    private int startHour;
    private int startMinute;
    private int durationMinute;
    private boolean dateMode;

    private String[] weekNames = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    /**
     * Seven flags aligned by index with weekNames, Monday first. The weekday dialog edits this
     * array in place, so choices persist between openings.
     */
    private boolean[] selectedWeekdays = {false, false, false, false, false, false, false};

    /**
     * The hour picker's range is 9 to 23 and its value is the hour itself. The max is set before
     * the min, and the value is set after both, so startHour is never clamped by a range that is
     * only partly set.
     */
    private void setupHourPicker(NumberPicker picker) {
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.valueOf(value);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                startHour = newVal;
            }
        });
        picker.setMaxValue(23);
        picker.setMinValue(9);
        picker.setValue(startHour);

        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void setupMinutePicker(NumberPicker picker) {
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // The minute picker's raw values 0 to 11 are shown and stored as steps of five.
                // For example, raw 7 displays and stores 35, so the last choice is 55.
                return String.valueOf(value * 5);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                startMinute = newVal * 5;
            }
        });
        picker.setMaxValue(11);
        picker.setMinValue(0);
        // picker values are steps of five minutes
        picker.setValue(startMinute / 5);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Raw values 10 to 56 map to (v - 10) * 5 + 10 minutes. Raw 10 gives 10 minutes, raw 20 gives
     * 60, and raw 56 gives 240. The setValue line applies the inverse, so the default of 10
     * minutes selects raw 10.
     */
    private void setupDurationPicker(NumberPicker picker) {
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.valueOf((value - 10) * 5 + 10);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                durationMinute = (newVal - 10) * 5 + 10;
            }
        });
        picker.setMaxValue(56);
        picker.setMinValue(10);
        picker.setValue((durationMinute - 10) / 5 + 10);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Returns an empty list when either date is missing or the date check fails, and the finish
     * action then stays on this screen.
     */
    private List<Classtime> buildClassTimes() {
        List<Classtime> times = new ArrayList<>();
        if (startTime != null && endTime != null) {
            // Both dates get the chosen clock time, endTime included, so that the two differ only
            // by date before they are compared.
            startTime.setHour(startHour);
            startTime.setMinute(startMinute);
            MyTime tempTime = new MyTime(startTime);
            tempTime.addminute(durationMinute);
            endTime.setHour(startHour);
            endTime.setMinute(startMinute);


            // The result of compare must lie in the range 0 to 262079, where 262080 is 60 * 24 *
            // 182. Any other value shows a toast and produces no lessons.
            if (startTime.compare(endTime) >= 0 && startTime.compare(endTime) < 60 * 24 * 182) {

                MyTime tempTime1 = new MyTime(startTime);

                // Integer division truncates toward zero, so results from -59 to -1 still count as
                // 0 here and the walk continues.
                while (tempTime1.compare(endTime) / 60 >= 0) {
                    // getweekday is used as an index into the seven flags, so it must return 0 to
                    // 6. Each match adds a lesson from the day's start time to that time plus
                    // durationMinute.
                    if (selectedWeekdays[tempTime1.getweekday()]) {
                        MyTime endwTime = new MyTime(tempTime1);
                        endwTime.addminute(durationMinute);
                        Classtime classtime = new Classtime(5, new MyTime(tempTime1), endwTime);
                        times.add(classtime);
                    }
                    tempTime1.addaday();
                    tempTime.addaday();
                }

            } else {
                Toast.makeText(this, "开始日期大于结束日期！", Toast.LENGTH_SHORT).show();
            }
        }
        return times;
    }

    /**
     * The popup is rebuilt on every open, so date edits that were never committed do not carry
     * over to the next opening.
     */
    private void showDatePopup() {
        initDateWindow();
        dateWindow.showAtLocation(weekdayLayout, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    private void showTimePopup() {
        initTimeWindow();
        timeWindow.showAtLocation(weekdayLayout, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
    }

    /**
     * Rebuilds the summary from scratch, listing the names of the set flags in Monday-to-Sunday
     * order.
     */
    private void updateWeekdayText() {
        String weekdays = "已选择：";
        for (int i = 0; i < selectedWeekdays.length; ++i) {
            if (selectedWeekdays[i]) {
                weekdays = weekdays + " " + weekNames[i];
            }
        }
        weekdayText.setText(weekdays);
    }

    /**
     * The pickers receive copies of startTime and endTime. Only the commit button swaps those
     * copies in and updates dateText, so cancel or an outside tap leaves the stored dates as they
     * were.
     */
    private void initDateWindow() {
        dateMode = true;
        dateView = getLayoutInflater().inflate(R.layout.window_selectdate_many, null, false);
        endDateLayout = (LinearLayout) dateView.findViewById(R.id.window_date_end_ll);
        startDateLayout = (LinearLayout) dateView.findViewById(R.id.window_date_start_ll);
        startDateText = (TextView) dateView.findViewById(R.id.window_date_tv_start);
        startWeekText = (TextView) dateView.findViewById(R.id.window_week_tv_start);
        endDateText = (TextView) dateView.findViewById(R.id.window_date_tv_end);
        endWeekText = (TextView) dateView.findViewById(R.id.window_week_tv_end);
        // Falls back to today when either date is missing, so the text and the copies below always
        // have a value to read.
        if (startTime == null || endTime == null) {
            startTime = new MyTime(getNow());
            endTime = new MyTime(getNow());
        }
        String startText = startTime.getYear() + "年" + startTime.getMonth() + "月" + startTime.getDay() + "日";
        String endText = endTime.getYear() + "年" + endTime.getMonth() + "月" + endTime.getDay() + "日";
        startDateText.setText(startText);
        endDateText.setText(endText);
        startWeekText.setText(startTime.getweekdaytosting());
        endWeekText.setText(endTime.getweekdaytosting());
        final MyTime startCopy = new MyTime(startTime);
        final MyTime endCopy = new MyTime(endTime);
        commitButton = (Button) dateView.findViewById(R.id.window_date_many_commit_bt);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTime = startCopy;
                endTime = endCopy;
                dateText.setText(startTime.todatestring() + "-" + endTime.todatestring());

                dateWindow.dismiss();
            }
        });
        cancelButton = (Button) dateView.findViewById(R.id.window_date_many_cancel_bt);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateWindow.dismiss();
            }
        });


        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(endDateText, endCopy, endWeekText);
            }
        });
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startDateText, startCopy, startWeekText);
            }
        });

        final float scale = getResources().getDisplayMetrics().density;
        dateWindow = new PopupWindow(dateView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        dateWindow.setAnimationStyle(R.style.AnimationFade);
        dateWindow.setBackgroundDrawable(new BitmapDrawable());
        dateWindow.setFocusable(true);
        dateWindow.setOutsideTouchable(true);
        dateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 设置popupWindow消失时屏幕透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * The pickers are seeded from the current startHour, startMinute and durationMinute, and every
     * change writes straight back to those fields. Commit and cancel go to the activity's onClick,
     * which only refreshes timeText and dismisses the popup.
     */
    private void initTimeWindow() {
        dateMode = false;
        if (startTime == null) {
            startTime = new MyTime(getNow());
        }
        timeView = getLayoutInflater().inflate(R.layout.window_classtime, null, false);
        NumberPicker hourPicker = (NumberPicker) timeView.findViewById(R.id.window_hour_picker);
        setupHourPicker(hourPicker);
        NumberPicker minutePicker = (NumberPicker) timeView.findViewById(R.id.window_minute_picker);
        setupMinutePicker(minutePicker);
        NumberPicker durationPicker = (NumberPicker) timeView.findViewById(R.id.window_many_long_picker);
        setupDurationPicker(durationPicker);
        startTime.setHour(startHour);
        startTime.setMinute(startMinute);
        commitButton = (Button) timeView.findViewById(R.id.window_date_many_commit_bt);
        commitButton.setOnClickListener(this);

        cancelButton = (Button) timeView.findViewById(R.id.window_date_many_cancel_bt);
        cancelButton.setOnClickListener(this);
        final float scale = getResources().getDisplayMetrics().density;
        timeWindow = new PopupWindow(timeView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        timeWindow.setAnimationStyle(R.style.AnimationFade);
        timeWindow.setBackgroundDrawable(new BitmapDrawable());
        timeWindow.setFocusable(true);
        timeWindow.setOutsideTouchable(true);
        timeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 设置popupWindow消失时屏幕透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * The finish action returns a result only when at least one lesson was produced. The return
     * action closes the screen without setting a result.
     */
    @Override
    protected void initViews() {
        super.initViews();
        weekdayLayout = (LinearLayout) findViewById(R.id.addmany_weekday_ll);
        weekdayLayout.setOnClickListener(this);
        dateLayout = (LinearLayout) findViewById(R.id.addmany_date_ll);
        dateLayout.setOnClickListener(this);
        timeLayout = (LinearLayout) findViewById(R.id.addmany_time_ll);
        timeLayout.setOnClickListener(this);
        weekdayText = (TextView) findViewById(R.id.weekday_tv);
        dateText = (TextView) findViewById(R.id.date_tv);
        timeText = (TextView) findViewById(R.id.time_tv);
        setTitleText("添加多次课");
        setFinishListener(new ClickCallback() {
            @Override
            public void onClick(View view) {
                List<Classtime> list = buildClassTimes();
                if (list.size() > 0) {
                    Intent intent = new Intent();
                    // The extra is the ArrayList produced by buildClassTimes, so Classtime must be
                    // a type that an Intent extra can carry.
                    intent.putExtra("list", (ArrayList) list);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        setReturnListener(new ClickCallback() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //周几上课
    public void showWeekdayDialog() {
        // The dialog shows selectedWeekdays as its checked state and the listener writes each
        // toggle back at once. Leaving the dialog without pressing the positive button therefore
        // still keeps the new choices, but only the positive button refreshes the summary text.
        AlertDialog.Builder multiChoiceDialog = new AlertDialog.Builder(this);
        multiChoiceDialog.setTitle("周几上课");
        DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                selectedWeekdays[which] = isChecked;
            }
        };
        multiChoiceDialog.setMultiChoiceItems(weekNames, selectedWeekdays, multiChoiceListener);
        multiChoiceDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String result = "";
                for (int i = 0; i < selectedWeekdays.length; ++i) {
                    if (selectedWeekdays[i]) {
                        result += " " + weekNames[i];
                    }
                }
                updateWeekdayText();
            }
        });
        multiChoiceDialog.create().show();
    }

    /**
     * The cancel and commit ids also exist in the date popup's layout, but that popup sets its own
     * listeners on them. These two cases are therefore reached only from the time popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addmany_weekday_ll:
                showWeekdayDialog();
                break;
            case R.id.addmany_date_ll:
                showDatePopup();
                break;
            case R.id.addmany_time_ll:
                showTimePopup();
                break;
            case R.id.window_date_many_cancel_bt:
                timeWindow.dismiss();
                break;
            case R.id.window_date_many_commit_bt:
                // Shows the start time and the start time plus durationMinute. With the defaults
                // of 9, 0 and 10, the range runs from 9:00 to 10 minutes later.
                String timeStr = new MyTime(startHour, startMinute).totimestring() + "-" + (new MyTime(startHour, startMinute).addminute(durationMinute).totimestring());
                timeText.setText(timeStr);
                timeWindow.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmanyclass);
        startTime = new MyTime(getNow());
        endTime = new MyTime(getNow());
        initViews();
        // These defaults are set after initViews, which only looks up views and sets listeners,
        // and before any popup reads them.
        durationMinute = 10;
        startHour = 9;
        startMinute = 0;
    }
}
