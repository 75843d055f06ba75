/*
 * Base screen that subclasses extend to get a shared title bar, date and time pickers, and
 * keyboard dismissal. A subclass calls initViews after its layout is set, which binds the title
 * bar views and hides the finish text and more button. setReturnListener, setFinishListener and
 * setMoreListener then reveal those controls and route their clicks to callbacks the caller
 * supplies. The pickers write the chosen value both into a TextView and into a MyTime the caller
 * owns, and getNow gives a starting MyTime. Every touch-down passes through dispatchTouchEvent,
 * which closes the soft keyboard when the tap lands outside the focused EditText.
 */
package com.zenvavio.shixunlive.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.entity.MyTime;
import com.zaaach.toprightmenu.MenuItem;
import com.zaaach.toprightmenu.TopRightMenu;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaseActivity extends Activity{
    private TextView titleText;
    private TextView finishText;
    private ImageView returnButton;
    private LinearLayout toolbarLayout;
    private int flags = 0;
    /**
     * Anchor for the drop-down in showMoreMenu; bound in initViews and hidden until
     * setMoreListener runs.
     */
    private ImageView moreButton;

    /**
     * A null token is skipped. HIDE_NOT_ALWAYS hides the keyboard unless it was shown with
     * SHOW_FORCED.
     */
    private void hideKeyboard(IBinder binder) {
        if(binder != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(binder,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true only when the view is an EditText and the touch lies outside its rectangle in
     * the window; a null view or any other view type gives false, so the keyboard stays open.
     * Bounds are exclusive, so a touch exactly on an edge counts as outside: a field at left 100
     * with width 200 spans 100..300, and x 300 is outside.
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a one-item share menu under moreButton, so the only position that can be clicked is
     * 0; it is passed straight to the caller's listener.
     */
    private void showMoreMenu(final MenuItemListener menuItemListener){
        TopRightMenu topRightMenu = new TopRightMenu(this);
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem(R.mipmap.icon_share_black, "分享给微信好友"));
        topRightMenu
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .dimBackground(true)
                .showIcon(false)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(new TopRightMenu.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int menuPosition) {
                        menuItemListener.onMenuItemClick(menuPosition);
                    }
                })
                .showAsDropDown(moreButton);
    }
    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes weekDays: a
     * Wednesday gives 4 - 1 = 3, which is 星期三. The calendar uses the default time zone.
     */
    protected String getWeekday(Date mDate) {
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        String[] weekDays2 = { "0", "1", "2", "3", "4", "5", "6" };
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        cal.setTime(mDate);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。
        return weekDays[w];
    }
    /**
     * Receives the index of the clicked item in the more menu.
     */
    public interface MenuItemListener {
        abstract void onMenuItemClick(int position);
    }
    /**
     * Expects a 1-based month with no zero padding; month 3 and day 5 give "…-3-5", and the
     * numeric pattern fields accept single digits. ParseException goes to the caller, and
     * showDatePicker catches it.
     */
    protected Date buildDate(int year,int month,int day) throws ParseException {
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = year + "-" + month + "-" + day;
        return dateFormat.parse(dateStr);
    }
    /**
     * Shared click callback for the return button and the finish text.
     */
    public interface ClickCallback {
        abstract void onClick(View v);
    }
    /**
     * Calendar.MONTH is zero-based, so adding 1 gives the 1-12 range that MyTime and
     * showDatePicker use; the hour is 0-23.
     */
    public MyTime getNow(){
        Calendar calendar = Calendar.getInstance();
        int todayYear = calendar.get(Calendar.YEAR);
        int todayMonth = calendar.get(Calendar.MONTH)+1;
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        int todayHour = calendar.get(Calendar.HOUR_OF_DAY);
        int todayMinute = calendar.get(Calendar.MINUTE);
        return new MyTime(todayYear,todayMonth,todayDay,todayHour,todayMinute);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after a content view holding these ids is set and before the other toolbar methods,
     * because they all dereference these fields. The finish text and more button start hidden and
     * appear only when their listeners are set; the return button keeps its layout visibility.
     */
    protected void initViews(){
        titleText = (TextView) findViewById(R.id.title_tv);
        toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_ll);
        finishText = (TextView) findViewById(R.id.title_finish_tv);
        returnButton = (ImageView) findViewById(R.id.title_return);
        finishText.setVisibility(View.GONE);
        moreButton = (ImageView) findViewById(R.id.toolbar_more_iv);
        moreButton.setVisibility(View.GONE);
    }
    /**
     * The dialog always opens at 9:00 in 24-hour mode; myTime is not read to pick the start.
     */
    protected void showTimePicker(final TextView textView,final MyTime myTime){
        //parm:(context,tandler,hour,minute,是否24小时格式)
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Minutes snap down to a multiple of 5: a ones digit of 0-4 drops to the ten, and
                // 5-9 goes to the ten plus 5. For example, 37 becomes 35 and 42 becomes 40.
                if(minute%10<5){
                    // Only results under 10 (0 or 5) get a leading zero, giving 9:05; the hour is
                    // never padded.
                    if(((minute /10)*10) > 9){
                        textView.setText(hourOfDay + ":" + (minute/10)*10);
                    }else{
                        textView.setText(hourOfDay + ":0" + (minute/10)*10);
                    }
                    // myTime stores the same snapped minute that is displayed.
                    myTime.setMinute((minute/10)*10);
                }else{
                    if(((minute/10)*10+5) > 9){
                        textView.setText(hourOfDay + ":" + ((minute/10)*10+5));
                    }else{
                        textView.setText(hourOfDay + ":0" + ((minute/10)*10+5));
                    }
                    myTime.setMinute((minute/10)*10+5);
                }
                myTime.setHour(hourOfDay);
            }
        }, 9, 0, true);
        tpd.show();
    }
    /**
     * Opens at myTime's date. DatePickerDialog months are zero-based, so myTime's 1-based month is
     * lowered by 1 when the dialog opens and the picked month is raised by 1 for display and
     * storage: monthOfYear 2 becomes month 3.
     */
    protected void showDatePicker(final TextView textView,final MyTime myTime,final TextView weekText){
        DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                textView.setText(year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
                // If parsing fails, the stack trace is printed and weekText keeps its old text,
                // but the date text and myTime are still updated below.
                try {
                    Date mDate = buildDate(year,(monthOfYear+1),dayOfMonth);
                    String weekday = getWeekday(mDate);
                    weekText.setText(weekday);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //这里记录选天时间
                myTime.setDay(dayOfMonth);
                myTime.setMonth(monthOfYear+1);
                myTime.setYear(year);
            }
        },myTime.getYear(),myTime.getMonth()-1,myTime.getDay());
        dpd.show();
    }
    /**
     * Shows the return button, which hideReturnButton can hide again, and forwards each click to
     * the callback.
     */
    protected void setReturnListener(final ClickCallback clickCallback){
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallback.onClick(v);
            }
        });
    }
    /**
     * Each click builds and shows a new menu instance.
     */
    protected void setMoreListener(final MenuItemListener menuItemListener){
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(menuItemListener);
            }
        });
    }
    protected void setTitleText(String title){
        titleText.setText(title);
    }
    /**
     * The view becomes GONE only when the slide-out ends, so it stays visible while the animation
     * plays.
     */
    protected void hideToolbar(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_downtoup);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                toolbarLayout.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        toolbarLayout.startAnimation(animation);
    }
    protected void setFinishListener(final ClickCallback clickCallback){
        finishText.setVisibility(View.VISIBLE);
        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallback.onClick(v);
            }
        });
    }
    protected void showToolbar(){
        // Made visible before the animation starts, because a GONE view would not show the
        // slide-in.
        toolbarLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.in_uptodown);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        toolbarLayout.startAnimation(animation);
    }
    protected void hideReturnButton(){
        returnButton.setVisibility(View.GONE);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only touch-down is checked, so moves and lifts are not examined.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            // isTouchOutside returns false for a null view, so v is non-null whenever hideKeyboard
            // runs.
            if(isTouchOutside(v,event))
                hideKeyboard(v.getWindowToken());
        }
        // The event always continues to normal dispatch, so the tap still reaches the view beneath
        // it.
        return super.dispatchTouchEvent(event);
    }
}
