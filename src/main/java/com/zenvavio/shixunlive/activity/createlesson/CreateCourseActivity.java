/*
 * Builds a live course, either new or loaded from the server for editing, and submits it as a
 * form-encoded post. Click handlers open dialogs or child screens, and onActivityResult copies
 * each result into the shared Lesson object and its summary views. Cover images are uploaded one
 * at a time and collected in coverUrls, which the pager adapter also shows. Every network callback
 * posts a Message to messageHandler, which closes the wait window and then acts on the message
 * code. initViews must run before any click or result, because it creates the Lesson and picks
 * create or edit mode.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.adapter.BannerAdapter;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.activity.LoginActivity;
import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.util.CourseTypes;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.PermissionUtil;
import com.zenvavio.shixunlive.util.UserSession;
import com.zenvavio.shixunlive.util.WaitWindow;
import com.zenvavio.shixunlive.entity.Classtime;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.entity.MyTime;
import com.zenvavio.shixunlive.view.MyRollPager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开课，编辑课程信息
 */
public class CreateCourseActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout nameLayout, detailLayout, lessonLayout, priceLayout, timeLayout, exitRuleLayout;
    private LinearLayout enterRuleLayout, atLeastLayout, studentNumberLayout, moreLayout, renzhengLayout;
    private TextView nameText, moreText, studentNumberText, atLeastText, lessonText, auditReasonText;
    private RelativeLayout tipLayout;// 提醒用户添加封面
    private ImageView uploadButton;//添加封面图片按钮
    private LinearLayout reasonLayout;//被拒绝原因
    private ImageView lessonIcon;//选择课程图标
    private Button finishButton;
    private MyRollPager rollPager;
    private BannerAdapter coverAdapter;
    /**
     * The same list object is handed to the adapter and the pager, so adding or removing here
     * changes what the pager shows. On submit the whole list is sent as imgs and its first entry
     * becomes coverImg.
     */
    private List<String> coverUrls = new ArrayList<String>();
    private boolean moreExpanded = false; // 是否展开更多选项
    private Lesson lesson;
    /**
     * The full schedule list passed to and from ClasstimeActivity, including entries of types 8
     * and 7. lesson's classtimelist keeps only the sessions, converted to Coursesegment.
     */
    private ArrayList<Classtime> classtimes = new ArrayList<Classtime>();
    /**
     * Set once in initViews and read by getSubmitUrl, submitCourse and showSubmitSuccess. Any
     * other value leaves the submit URL null.
     */
    private int courseMode; // 1---创建 2---编辑
    private PopupWindow coverPopup;
    private View popupView;
    /**
     * Holds the camera output file between takePhoto and the result for request 9, and is
     * overwritten by the picked image's Uri for request 8.
     */
    private Uri photoUri;
    private boolean refundChanged = false; // 退款条件是否被用户改变过
    private boolean jumpRuleChanged = false; // 跳班条件是否被用户修改过
    /**
     * Replaced each time an upload or submit starts. Every message the handler receives closes the
     * current one, including messages that only refresh the pager.
     */
    private WaitWindow loadingDialog;

    /**
     * All network callbacks send their results here, so widgets and the Lesson are only touched
     * from this handler. Returning false lets the Handler's own handleMessage run as well.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Closed for every message code before the switch, so each request ends with exactly
            // one message that removes its wait window.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Codes: 1 is a response to parse, with arg1 naming which one; 2 is an error toast;
            // 995 refreshes the cover pager; 997 carries the course detail JSON; 2181 sends the
            // user back to login.
            switch (msg.what) {
                case 1:
                    // arg1 999 is the course submit response that submitCourse posts.
                    if (msg.arg1 == 999) {
                        handleSubmitResult(msg.obj.toString());
                        break;
                    }
                    // arg1 888 handles an upload response here: on success it stores the image as
                    // the cover and submits at once if the required fields pass.
                    if (msg.arg1 == 888) {
                        // 封面图片上传后的返回数据
                        try {
                            // The body is treated as a JSON object sent inside a quoted string.
                            // Backslashes are removed so escaped quotes become plain ones, then
                            // the outer quote characters are cut off.
                            String message = msg.obj.toString().replace("\\", "");
                            // For example "{"errorCode":"0"}", including its outer quotes, becomes
                            // {"errorCode":"0"}. A body shorter than two characters would make
                            // substring throw, and only JSONException is caught here.
                            message = message.substring(1, message.length() - 1);
                            JSONObject result = new JSONObject(message.replace("\\", ""));
                            String errorCode = result.optString("errorCode");
                            String errorMsg = result.optString("msg");
                            String data = result.optString("data");
                            // errorCode is compared as text, so the code must read "0" exactly. A
                            // missing key gives an empty string and falls through to the error
                            // toast.
                            if (errorCode.equals("0")) {
                                lesson.setCoverImg(data);
                                if (checkFields(true)) {
                                    submitCourse();
                                }
                                break;
                            }
                            Toast.makeText(CreateCourseActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CreateCourseActivity.this, "图片上传成功，返回数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 2:
                    // A null obj shows the generic no-network toast, while a non-null one shows
                    // the server or callback text for longer.
                    if (msg.obj != null) {
                        Toast.makeText(CreateCourseActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        break;
                    }
                    Toast.makeText(CreateCourseActivity.this, "当前网络不可用，请重试！", Toast.LENGTH_SHORT).show();
                    break;
                case 995:
                    rollPager.refreshVisibility();
                    break;
                case 997:
                    loadCourseDetail(msg.obj.toString());
                    break;
                // finish is called before startActivity, so this screen is gone and only the login
                // screen is left.
                case 2181:
                    Toast.makeText(CreateCourseActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
                    finish();
                    startActivity(new Intent(CreateCourseActivity.this, LoginActivity.class));
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    //获得选择封面之后的图片，并压缩处理之后上传到服务器
    private void uploadCover(Uri uri) {
        // A null Uri does nothing. No wait window opens and no message is sent, so the cover list
        // and tip stay as they are.
        if (uri != null) {
            tipLayout.setVisibility(View.GONE);
            // Asks for storage access before the image is compressed and saved. A denial reaches
            // onRequestPermissionsResult, which closes the screen.
            CommonUtil.requestStoragePermission(this);
            // The wait window is anchored to nameText and closed by messageHandler when any
            // message for this upload arrives.
            loadingDialog = new WaitWindow(this).toggle(nameText);
            // The Uri is first compressed and saved to a local file by CommonUtil, and that file
            // is what gets uploaded.
            HttpUtil.upload(HttpUtil.newRequest(this, messageHandler, 0),
                    "https://api.liveclass.example/app/base/upload/upload_image", this,
                    CommonUtil.saveCompressedPicture(this, uri), new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(int status, String responseString) {
                    // status 1 means an HTTP-level success. Any other status passes the raw
                    // response text to the error toast through code 2.
                    if (status == 1) {
                        String message = responseString.replace("\\", "");
                        // Strips the outer quotes as in the 888 branch. For example
                        // "{\"errorCode\":0,\"data\":\"u\"}" turns into
                        // {"errorCode":0,"data":"u"}.
                        message = message.substring(1, message.length() - 1);
                        try {
                            message = message.replace("\\", "");
                            JSONObject result = new JSONObject(message);
                            int errorCode = result.optInt("errorCode");
                            // optInt reads a missing or non-numeric errorCode as 0, so such a
                            // response is treated as a success and adds its data text as a URL.
                            if (errorCode == 0) {
                                String data = result.optString("data");
                                coverUrls.add(data);
                            } else {
                                String msg = result.optString("msg");
                                CommonUtil.sendMessage(messageHandler, msg, 0, 0, 2);
                            }
                        } catch (JSONException e) {
                            CommonUtil.sendMessage(messageHandler, "当前网络不可用，请重试！", 0, 0, 2);
                            e.printStackTrace();
                        }
                        // Sent after both parse success and parse failure. The pager refreshes and
                        // the wait window closes even when no URL was added.
                        messageHandler.sendEmptyMessage(995);
                    } else {
                        CommonUtil.sendMessage(messageHandler, responseString, 0, 0, 2);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    CommonUtil.sendMessage(messageHandler, "上传图片失败，请检查网络", 0, 0, 2);
                }
            });
        }
    }

    /**
     * Asks for permissions before either capture path can run, then shows a bottom sheet offering
     * camera, gallery or cancel.
     */
    private void showCoverPopup(View parent) {
        PermissionUtil.requestPermissions(this);
        // The view is inflated again on each call, so every popup gets fresh button listeners that
        // refer to the coverPopup assigned just below.
        popupView = getLayoutInflater().inflate(R.layout.window_selectcover_type, null, false);
        Button cemera = (Button) popupView.findViewById(R.id.window_cemera_bt);
        Button cancel = (Button) popupView.findViewById(R.id.window_cancel_bt);
        Button photo = (Button) popupView.findViewById(R.id.window_photo_bt);
        cemera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPopup.dismiss();
                takePhoto();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPopup.dismiss();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coverPopup.dismiss();
                pickPhoto();
            }
        });
        float density = getResources().getDisplayMetrics().density;
        // Full width and wrap height. The final true makes the popup focusable, so it takes key
        // and touch input away from the activity.
        coverPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        coverPopup.setAnimationStyle(R.style.AnimationFade);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 40% opacity while the sheet is open. The dismiss listener
        // sets it back to fully opaque.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        coverPopup.setTouchable(true);
        coverPopup.setFocusable(true);
        // With a background set and outside touches allowed, a tap outside the sheet dismisses it,
        // and that runs the dismiss listener below.
        coverPopup.setBackgroundDrawable(new BitmapDrawable());
        coverPopup.setOutsideTouchable(true);
        // parent is only used to find the window, and Gravity.BOTTOM with zero offsets places the
        // sheet at the bottom edge.
        coverPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        coverPopup.update();
        // Every way the popup can close ends here: the three buttons, an outside tap, and the
        // dismiss calls in onActivityResult. All of them restore the window's alpha.
        coverPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 设置班级最大人数,保底人数等
     */
    private void showQuotaDialog(String title, final TextView textView, final int type) {
        // type 1 edits upperQuota and type 2 edits lowerQuota. Any other type shows an empty field
        // and writes nothing on confirm.
        final EditText editText = new EditText(this);
        editText.setHint("最小可输入1");
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setPadding(100, 0, 100, 30);
        // The current value is filled in as text, so a quota that was never set shows as 0.
        if (type == 1) {
            editText.setText("" + lesson.getUpperQuota());
        } else if (type == 2) {
            editText.setText("" + lesson.getLowerQuota());
        }
        // The positive button gets a null listener here and a real one in onShow. This keeps the
        // dialog open when the input is invalid, because a click handler set on the button itself
        // does not dismiss automatically.
        final AlertDialog dialog = new android.app.AlertDialog.Builder(this).setPositiveButton("确定", null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // Cancel writes the stored quota back into the label, which drops the "人" suffix that
            // a confirm adds.
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    textView.setText("" + lesson.getUpperQuota());
                } else if (type == 2) {
                    textView.setText("" + lesson.getLowerQuota());
                }
            }
        }).create();
        // Long prompts, such as the lower-quota warning, go in the message body, where they can
        // wrap. Short ones of up to 10 characters are used as the title.
        if (title.length() > 10) {
            dialog.setMessage(title);
        } else {
            dialog.setTitle(title);
        }
        dialog.setView(editText);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns a button after the dialog is shown, which is why the
                // listener is attached in onShow.
                Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = editText.getText().toString();
                        // An empty field leaves the dialog open without a warning.
                        if (s == null || s.equals("")) {
                            return;
                        }
                        int data;
                        try {
                            // The field only accepts digits, so parsing fails only on overflow.
                            // For example 99999999999 is above Integer.MAX_VALUE, becomes 0 and is
                            // rejected below.
                            data = Integer.parseInt(s);
                        } catch (NumberFormatException e) {
                            data = 0; // 超出int范围按输入有误处理
                        }
                        // Zero and overflow are both rejected: the field is cleared and the dialog
                        // stays open for another try.
                        if (data < 1) {
                            Toast.makeText(dialog.getContext(), "输入有误，请重新输入", Toast.LENGTH_SHORT).show();
                            editText.setText("");
                        } else {
                            if (type == 1) {//最大人数
                                lesson.setUpperQuota(data);
                            } else if (type == 2) {//保底人数
                                lesson.setLowerQuota(data);
                            }
                            // Only a valid value updates the label and closes the dialog. For
                            // example, 30 sets the quota to 30 and shows "30人".
                            textView.setText(data + "人");
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    // 都是必填的项目，返回是否通过检查
    private boolean checkFields(boolean warning) {
        // Checks run in a fixed order and stop at the first failure, so only one missing field is
        // reported per tap. Covers and lowerQuota are not checked here.
        boolean success = false;
        if (lesson.getTitle() == null || lesson.getTitle().isEmpty()) {
            Toast.makeText(this, "还未设置课程名称", Toast.LENGTH_SHORT).show();
        } else if (lesson.getCategoryId() == null || lesson.getCategoryId().isEmpty()) {
            Toast.makeText(this, "还未选择课程科目", Toast.LENGTH_SHORT).show();
        } else if (lesson.getIntroduce() == null || lesson.getIntroduce().isEmpty()) {
            Toast.makeText(this, "还未设置课程介绍", Toast.LENGTH_SHORT).show();
        } else if (lesson.getClasstimelist() == null || lesson.getClasstimelist().size() == 0) {
            Toast.makeText(this, "还未设置课程时间", Toast.LENGTH_SHORT).show();
        } else if (lesson.getUpperQuota() == 0) {
            Toast.makeText(this, "还未设置课程最大人数", Toast.LENGTH_SHORT).show();
        } else success = true;
        return success;
    }

    //加载课程详情填充数据
    private void loadCourseDetail(String json) {
        // Called from handler code 997 with the getById response. The outer object holds
        // errorCode, msg and data, and data is itself a JSON string.
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(CreateCourseActivity.this, "数据解析异常，请重试！", Toast.LENGTH_LONG).show();
            return;
        }
        String errorCode = object.optString("errorCode");
        String msg = object.optString("msg");
        String data = object.optString("data");
        // Any errorCode other than "0" shows the server's msg and leaves the form unchanged.
        if (errorCode.equals("0")) {
            try {
                object = new JSONObject(data);
                lesson.setTitle(object.optString("title"));
                lesson.setApplyNum(object.optString("applyNum"));
                lesson.setPrice(object.optDouble("price"));
                lesson.setCoverImg(object.optString("coverImg"));
                lesson.setCategoryId(object.optString("categoryThirdId"));
                lesson.setCategoryName(object.optString("categoryName"));
                // getInt throws when upperQuota is missing, which skips everything below and shows
                // the parse-error toast, while optString fields simply default to empty.
                lesson.setUpperQuota(object.getInt("upperQuota"));
                lesson.setAuditRemark(object.optString("auditRemark"));
                lesson.setIntroduce(object.optString("introduce"));
                String imgs = object.optString("imgs");
                // imgs is parsed only when it starts with '['. Each entry is added to both the
                // lesson's cover list and the pager list, so a non-string entry throws
                // ClassCastException.
                if (!imgs.isEmpty() && imgs.charAt(0) == '[') {
                    JSONArray array = new JSONArray(imgs);
                    for (int i = 0; i < array.length(); ++i) {
                        String coverImg = (String) array.get(i);
                        lesson.getCoverlist().add(coverImg);
                        coverUrls.add(coverImg);
                    }
                    rollPager.refreshVisibility();
                }
                // Hides the add-a-cover tip as soon as at least one image has loaded.
                if (coverUrls.size() > 0)
                    tipLayout.setVisibility(View.GONE);
                // jumpChargeMode is read only when the lesson's jump rule is already ENABLE.
                // chargeMode is read every time, and getInt throws if it is missing.
                if (lesson.getJumpRule() == CourseTypes.SwitchState.ENABLE)
                    lesson.setJumpchargemode(object.getInt("jumpChargeMode"));
                lesson.setChargermode(object.getInt("chargeMode"));
                /**
                 * 服务器上传时间戳，转换为时间信息显示
                 */
                String timestamp = object.optString("startDate");
                // startDate holds epoch milliseconds as text. Formatting and then parsing back
                // drops the milliseconds, so 1500000000123 yields a Date for 1500000000000 in the
                // device time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String d = simpleDateFormat.format(Long.parseLong(timestamp));
                Date date = null;
                try {
                    date = simpleDateFormat.parse(d);
                    MyTime mytime = new MyTime(date);
                    lesson.setDatetime(mytime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Each segment becomes a type-6 Classtime for the schedule screen and a
                // Coursesegment for submission. The end time is the start plus scheduleLength
                // minutes.
                JSONArray array = object.optJSONArray("segmentList");
                classtimes.clear();
                classtimes = new ArrayList<Classtime>();
                List<Lesson.Coursesegment> list = new ArrayList<>();
                // Uses optJSONArray, so a missing segmentList makes array null and array.length()
                // throws a NullPointerException that the JSONException catch does not handle.
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject obj = array.getJSONObject(i);
                    long scheduleTime = Long.parseLong(obj.optString("scheduleTime"));
                    int scheduleLength = obj.optInt("scheduleLength");
                    MyTime startTime = new MyTime(scheduleTime);
                    MyTime endTime = new MyTime(startTime);
                    endTime.addminute(scheduleLength);
                    // Server sessions are rebuilt as type 6. In onActivityResult, types 6 and 5
                    // are the only ones that become segments.
                    Classtime classtime = new Classtime(6, startTime, endTime);
                    classtimes.add(classtime);
                    Lesson.Coursesegment segment = new Lesson.Coursesegment();
                    segment.setScheduleTime(classtime.getStarttime().gettimestamp());
                    // The length saved for submission is whatever MyTime.compare returns for start
                    // against end, turned into text. It is recomputed and does not copy the server
                    // value directly.
                    segment.setScheduleLength("" + classtime.getStarttime().compare(classtime.getEndtime()));
                    list.add(segment);
                }
                // Two extra entries of types 8 and 7 follow the sessions in the list given to
                // ClasstimeActivity. The lesson's segment list does not include them.
                classtimes.add(new Classtime(8));
                classtimes.add(new Classtime(7));
                lesson.setClasstimelist(list);
                // Shows the time-set label and hides the arrow, the same as after a schedule is
                // returned for request 5.
                findViewById(R.id.openc_time_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.openc_time_iv).setVisibility(View.GONE);
                refreshViews();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(CreateCourseActivity.this, "数据解析异常，请重试！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(CreateCourseActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the "名称" parameter fills in the current title. Confirm writes the raw text, empty
     * included, to both the label and lesson.title, and checkFields then rejects an empty title.
     */
    private void showNameDialog(String param) {
        final EditText et = new EditText(this);
        if (param.equals("名称")) {
            et.setText(lesson.getTitle());
        }
        new AlertDialog.Builder(this).setTitle("请输入" + param + ":").setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String input = et.getText().toString();
                nameText.setText(input);
                lesson.setTitle(input);
            }
        }).setNegativeButton("取消", null).show();
    }

    //设置页面显示数据
    private void refreshViews() {
        // Only fields that have values overwrite their views, so empty title or remark fields
        // leave the layout defaults in place.
        if (lesson.getTitle() != null && !lesson.getTitle().isEmpty()) {
            nameText.setText(lesson.getTitle());
        }
        if (lesson.getAuditRemark() != null && !lesson.getAuditRemark().isEmpty()) {
            auditReasonText.setText(lesson.getAuditRemark());
            reasonLayout.setVisibility(View.VISIBLE);
        }
        // A non-null category id swaps the arrow icon for the category name, even when the name is
        // empty.
        if (lesson.getCategoryId() != null) {
            lessonIcon.setVisibility(View.GONE);
            lessonText.setText(lesson.getCategoryName());
            lessonText.setVisibility(View.VISIBLE);
        }
        // Also writes the introduction to UserSession, where it stays until clearCourseCache runs
        // on submit success or onDestroy.
        if (lesson.getIntroduce() != null) {
            UserSession session = new UserSession(this);
            session.saveCourseDetail(lesson.getIntroduce());
            TextView et = (TextView) findViewById(R.id.open_course_detail_tv);
            String detail = lesson.getIntroduce();
            // More than four characters shows the first three plus "..", so "ABCDEFG" becomes
            // "ABC..". Up to four are shown whole, so "ABCD" becomes "ABCD..".
            String tip = detail.length() > 4 ? detail.substring(0, 3) : detail;
            et.setText(tip + "..");
            findViewById(R.id.open_course_detail_iv).setVisibility(View.GONE);
        }
        // Unlike the request-4 result, a price of 0 here shows "0.0 元" and not the free label, and
        // the price is also stored in UserSession as the current price.
        double price = lesson.getPrice();
        lesson.setPrice(price);
        TextView priceview = (TextView) findViewById(R.id.openc_price_tv);
        priceview.setText((price) + " 元");
        findViewById(R.id.openc_price_iv).setVisibility(View.GONE);
        UserSession session = new UserSession(this);
        session.savePrice(true, (float) lesson.getPrice());
        atLeastText.setText("" + lesson.getLowerQuota());
        studentNumberText.setText("" + lesson.getUpperQuota());
        findViewById(R.id.openc_ruleofexit_iv).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.openc_ruleofexit_tv);
        CourseTypes.LimitType refundrule = lesson.getRefundrule();
        if (refundrule == CourseTypes.LimitType.NON_SUPPORT) {
            textView.setText("不支持退课");
        } else {
            if (refundrule == CourseTypes.LimitType.LIMIT_TIME) {
                // The stored refund limit is read as milliseconds and turned into whole days by
                // integer division. For example 172800000 shows as 2 days, and the field is then
                // overwritten with 2.
                textView.setText("开课前" + lesson.getRefundLimitDays() / 1000 / 60 / 60 / 24 + "日可退");
                lesson.setRefundLimitDays(lesson.getRefundLimitDays() / 1000 / 60 / 60 / 24);
            } else if (refundrule == CourseTypes.LimitType.LIMIT_CLASSES) {
                textView.setText("第" + lesson.getRefundLimitClasses() + "节课前可退");
            }
        }
        // The jump-rule label always reads as set after a load, whatever the lesson's jump rule
        // is.
        findViewById(R.id.openc_ruleofenter_iv).setVisibility(View.GONE);
        TextView rule = (TextView) findViewById(R.id.openc_ruleofenter_tv);
        rule.setText("已设置");
    }

    // 选择图片
    private void pickPhoto() {
        // Request 8. The chosen image's Uri comes back in the result Intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request codes 2 to 9 each map to one branch of onActivityResult, so a new child screen
        // needs an unused code.
        startActivityForResult(intent, 8);
    }

    // 拍摄照片,启动拍照后把照片存放到指定的位置
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        UserSession us = new UserSession(this);
        // Photos go into a takephoto folder under the app storage directory, which is created on
        // first use. Naming each file by the current millisecond keeps earlier captures from being
        // overwritten.
        String photostorePath = UserSession.getStorageDir() + "/takephoto";
        File photoDir = new File(photostorePath);
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        File cameraphoto = new File(photoDir, System.currentTimeMillis() + ".jpg");
        photoUri = Uri.fromFile(cameraphoto);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Request 9. EXTRA_OUTPUT makes the camera write to photoUri, so the result Intent is not
        // read for this request.
        startActivityForResult(intent, 9);
    }

    private String getSubmitUrl() {
        String url = null;
        // Mode 1 posts a new course. Mode 2 posts to the update endpoint for an existing course,
        // and the comment there says editing returns it to unaudited.
        if (courseMode == 1) { // 创建课程
            url = "https://api.liveclass.example/app/portal/course/publish/live/publish";
        } else if (courseMode == 2) { // 编辑课程，编辑完成后变成未审核状态
            url = "https://api.liveclass.example/app/portal/course/publish/live/update_unaudited";
        }
        return url;
    }

    /*提交课程的所有信息，按照服务器规定的格式*/
    private void submitCourse() {
        try {
            // Builds an application/x-www-form-urlencoded style body by hand. Only title, category
            // id, introduction and category name go through URLEncoder, and the other values are
            // appended as they are.
            StringBuilder body = new StringBuilder();
            body.append("title=");
            body.append(URLEncoder.encode(lesson.getTitle(), "utf-8"));
            // The charge mode comes only from the price. For example 0.0 sends FREE and 49.5 sends
            // UN_FREE, with price=49.5 in both cases sent as the double's text.
            if (lesson.getPrice() == 0.0) {
                body.append("&chargeMode=FREE");
            } else {
                body.append("&chargeMode=UN_FREE");
            }
            body.append("&price=" + lesson.getPrice());
            // Cover URLs are written as a JSON-like array of quoted strings. For example, two URLs
            // a and b give imgs=["a","b"], and an empty list gives imgs=[].
            body.append("&imgs=[");
            for (int i = 0; i < coverUrls.size(); ++i) {
                if (i != 0) {
                    body.append(",");
                }
                body.append("\"" + coverUrls.get(i) + "\"");
            }
            body.append("]");
            body.append("&categoryThirdId=");
            body.append(URLEncoder.encode(lesson.getCategoryId(), "utf-8"));
            body.append("&introduce=");
            body.append(URLEncoder.encode(lesson.getIntroduce(), "utf-8"));
            body.append("&coverImg=");
            // Needs at least one cover, because get(0) throws on an empty list. The finish-button
            // path checks coverUrls before calling here.
            body.append(coverUrls.get(0));
            body.append("&upperQuota=" + lesson.getUpperQuota());
            // lowerQuota, refund rule and jump rule are always sent as these fixed values,
            // whatever is stored on the lesson.
            body.append("&lowerQuota=1");
            body.append("&refundRule=NON_SUPPORT");
            body.append("&refundLimitClasses=0&refundLimitTime=0");
            body.append("&jumpRule=DISABLE");
            body.append("&categoryName=" + URLEncoder.encode(lesson.getCategoryName(), "utf-8"));
            // Only edits send courseId, which tells the update endpoint which course to change.
            if (courseMode == 2) {
                body.append("&courseId=" + lesson.getId());
            }
            // Each Coursesegment becomes an object with its time, its length and liveStatus 1. The
            // array's JSON text is appended without URL encoding.
            if (lesson.getClasstimelist().size() >= 1) {
                JSONArray segments = new JSONArray();
                for (int i = 0; i < lesson.getClasstimelist().size(); ++i) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("scheduleTime", lesson.getClasstimelist().get(i).getScheduleTime());
                        obj.put("scheduleLength", lesson.getClasstimelist().get(i).getScheduleLength());
                        obj.put("liveStatus", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    segments.put(obj);
                }
                body.append("&courseSegmentJson=" + segments.toString());
            }
            // The wait window opens only after the body has built without an encoding error. It
            // closes when the submit's message reaches the handler.
            loadingDialog = new WaitWindow(this).toggle(nameText);
            HttpUtil.post(HttpUtil.newRequest(this, messageHandler, 0), getSubmitUrl(), body.toString(), new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(int status, String responseString) {
                    // A successful status is forwarded as code 1 with arg1 999 to
                    // handleSubmitResult. A null body sends no message, so the wait window stays
                    // open.
                    if (status == 1) {
                        if (responseString != null) {
                            Message msg = new Message();
                            msg.obj = responseString;
                            msg.what = 1;
                            msg.arg1 = 999;
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        CommonUtil.sendMessage(messageHandler, responseString, 0, 0, 2);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "当前网络不可用，请重试";
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
            });
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /*提交课程成功的弹出对话框*/
    private void showSubmitSuccess() {
        // Edits get an update-success title and new courses get a submitted, awaiting-review
        // title. Both buttons close the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (courseMode == 2) {
            builder.setTitle("更新成功");
        } else {
            builder.setTitle("提交成功，待审核");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // The dismiss listener is set only on API 17 and above. On older devices only the two
        // buttons close the screen, and a back press just dismisses the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // Clears the cached introduction and price in UserSession once the course is accepted, so
        // the next course starts clean.
        new UserSession(this).clearCourseCache();
    }

    /*确认放弃编辑信息*/
    private void confirmDiscard() {
        // Used by both the title bar's return button and the hardware back key. Confirm closes the
        // screen and cancel keeps editing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否放弃当前编辑信息?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void initViews() {
        // 设置基础信息
        super.initViews();
        // The title bar's return action asks for confirmation and does not close the screen right
        // away.
        setReturnListener(new ClickCallback() {
            @Override
            public void onClick(View v) {
                confirmDiscard();
            }

        });
        // 标题信息
        uploadButton = (ImageView) findViewById(R.id.openc_uploadP_ib); //添加课程封面
        uploadButton.setOnClickListener(this);
        tipLayout = (RelativeLayout) findViewById(R.id.openc_tip_rl);
        nameText = (TextView) findViewById(R.id.name_openc); //课程名字
        nameLayout = (LinearLayout) findViewById(R.id.open_course_name); //点击修改课程名称
        nameLayout.setOnClickListener(this);
        detailLayout = (LinearLayout) findViewById(R.id.open_course_detail); //点击修改课程介绍
        detailLayout.setOnClickListener(this);
        lessonLayout = (LinearLayout) findViewById(R.id.open_course_lesson); //点击选择课程科目
        lessonLayout.setOnClickListener(this);
        finishButton = (Button) findViewById(R.id.openc_finish_bt); //完成
        finishButton.setOnClickListener(this);
        reasonLayout = (LinearLayout) findViewById(R.id.openc_reason_ll);//被拒绝的原因
        auditReasonText = (TextView) findViewById(R.id.openc_reason_tv);
        // 价格和时间
        priceLayout = (LinearLayout) findViewById(R.id.openc_price);
        priceLayout.setOnClickListener(this);
        timeLayout = (LinearLayout) findViewById(R.id.openc_time);
        timeLayout.setOnClickListener(this);
        exitRuleLayout = (LinearLayout) findViewById(R.id.openc_ruleofexit);
        exitRuleLayout.setOnClickListener(this);
        // The refund rule, jump rule and lower-quota rows start hidden. Their click handlers and
        // result branches stay wired, and the rows only do something if they become visible.
        exitRuleLayout.setVisibility(View.GONE);
        enterRuleLayout = (LinearLayout) findViewById(R.id.openc_ruleofenter);
        enterRuleLayout.setOnClickListener(this);
        enterRuleLayout.setVisibility(View.GONE);
        // 学生人数
        studentNumberText = (TextView) findViewById(R.id.openc_student_number_tv);
        studentNumberLayout = (LinearLayout) findViewById(R.id.openc_student_number_ll);
        studentNumberLayout.setOnClickListener(this);
        atLeastLayout = (LinearLayout) findViewById(R.id.openc_atleastnumber_ll);
        atLeastLayout.setOnClickListener(this);
        atLeastLayout.setVisibility(View.GONE);
        atLeastText = (TextView) findViewById(R.id.openc_atleastnumber_tv);

        lessonText = (TextView) findViewById(R.id.openc_lesson_tv);//课程科目标题
        lessonIcon = (ImageView) findViewById(R.id.openc_getlesson_iv);//课程科目图标

        // 课程封面列表
        rollPager = (MyRollPager) findViewById(R.id.openc_myrollpager);
        // The adapter shares coverUrls with the pager. Tapping an image removes it by the position
        // stored in its view tag.
        coverAdapter = new BannerAdapter(this, rollPager.getRollPagerView(), coverUrls, messageHandler, new BannerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View imageview) {
                // The tag must be an Integer index into coverUrls. If the list empties, the
                // add-cover tip shows again.
                int position = (int) imageview.getTag();
                coverUrls.remove(position);
                coverAdapter.notifyDataSetChanged();
                if (coverUrls.size() == 0) {
                    tipLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        rollPager.setData(coverUrls, coverAdapter, tipLayout, this);
        /*
         * Note that we may create the lesson and then edit it, in such
         * case we will merely change some fields, rather than create another lesson.
         */
        lesson = new Lesson();
        // A Lesson passed as "classroom" means editing. Only its id and refund rule are copied
        // here, and the rest arrives through the getById request below.
        Lesson classroom = (Lesson) getIntent().getSerializableExtra("classroom");
        // The edit path marks both rule-changed flags as true and renames the finish button to
        // "更新".
        if (classroom != null) {
            courseMode = 2;
            refundChanged = true;
            jumpRuleChanged = true;
            finishButton.setText("更新");
            lesson.setId(classroom.getId());
            lesson.setRefundrule(classroom.getRefundrule());
            // The course id is added to the query string without encoding. The response goes to
            // handler code 997, which fills the form through loadCourseDetail.
            String url = "https://api.liveclass.example/app/portal/course/publish/live/getById?courseId=" + classroom.getId();
            HttpUtil.get(HttpUtil.newRequest(this, messageHandler, 0), url, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(int status, String responseString) {
                    if (status == 1) {
                        Message msg = new Message();
                        msg.what = 997;
                        msg.obj = responseString;
                        messageHandler.sendMessage(msg);
                    } else {
                        CommonUtil.sendMessage(messageHandler, responseString, 0, 0, 2);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "当前网络不可用，请重试";
                    messageHandler.sendMessage(msg);
                }
            });
        } else {
            // Create mode keeps the new, empty Lesson. Its quotas stay 0 until the quota dialog
            // sets them.
            finishButton.setText("完成");
            courseMode = 1;
        }
    }

    /**
     * Parses the submit response from handler code 1 / 999. Success requires errorCode "0" and a
     * non-empty data field, and only then does the success dialog appear.
     */
    protected void handleSubmitResult(String message) {
        try {
            JSONObject object = new JSONObject(message);
            String errorCode = object.optString("errorCode");
            String msg = object.optString("msg");
            String data = object.optString("data");
            if (errorCode.equals("0")) {
                // With errorCode "0" but empty data, nothing is shown at all. The wait window is
                // already closed, so the screen simply stays as it is.
                if ((data == null || data.isEmpty()) == false) {
                    try {
                        JSONObject obj = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showSubmitSuccess();
                }
            } else {
                // The server's msg is shown for any non-zero errorCode, and nothing on the form
                // changes.
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch needs RESULT_OK, so cancelled child screens change nothing. The cover popup
        // is dismissed after either image path, which restores the window dim.
        if (requestCode == 8 && resultCode == RESULT_OK) { // 选择了图片
            photoUri = data.getData();
            uploadCover(photoUri);
            if (coverPopup != null && coverPopup.isShowing()) {
                coverPopup.dismiss();
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) { // 拍摄图片
            // Uses the Uri chosen in takePhoto, because the camera wrote its image there.
            uploadCover(photoUri);
            if (coverPopup != null && coverPopup.isShowing()) {
                coverPopup.dismiss();
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) { // 选择了课程科目
            if (data.getSerializableExtra("lesson") != null) {
                Lesson lesson_data = (Lesson) data.getSerializableExtra("lesson");
                lessonIcon.setVisibility(View.GONE);
                lessonText.setText(lesson_data.getTitle());
                lessonText.setVisibility(View.VISIBLE);
                lesson.setCategoryId(lesson_data.getId());
                lesson.setCategoryName(lesson_data.getTitle());
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            if (!(data.getStringExtra("detail") == null || data.getStringExtra("detail").isEmpty())) {
                lesson.setIntroduce(data.getStringExtra("detail"));
                TextView et = (TextView) findViewById(R.id.open_course_detail_tv);
                String detail = data.getStringExtra("detail");
                String tip = detail.length() > 4 ? data.getStringExtra("detail").substring(0, 3) : data.getStringExtra("detail");
                et.setText(tip + "..");
                findViewById(R.id.open_course_detail_iv).setVisibility(View.GONE);
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            UserSession session = new UserSession(this);
            float nowPrice = session.getPrice(true);
            float originalPrice = session.getPrice(false);
            if (nowPrice != -1) {
                lesson.setPrice(nowPrice);
                TextView priceview = (TextView) findViewById(R.id.openc_price_tv);
                // A price of 0 shows the free label. Any other value shows as the float's text
                // plus "元", so 12.5 becomes "12.5 元".
                if (nowPrice == 0) {
                    priceview.setText("免费");
                } else {
                    priceview.setText(nowPrice + " 元");
                }
                findViewById(R.id.openc_price_iv).setVisibility(View.GONE);
            }
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            ArrayList<Classtime> list = (ArrayList<Classtime>) data.getSerializableExtra("list");
            classtimes.clear();
            classtimes = new ArrayList<Classtime>();
            if (list != null) {
                classtimes.addAll(list);
                List<Lesson.Coursesegment> newlist = new ArrayList<>();
                for (int i = 0; i < list.size(); ++i) {
                    Classtime classtime = list.get(i);
                    // Only entries of types 6 and 5 become segments. Other entry types stay in
                    // classtimes for the next visit to ClasstimeActivity and are never submitted.
                    if (classtime.getType() == 6 || classtime.getType() == 5) {
                        Lesson.Coursesegment segment = new Lesson.Coursesegment();
                        segment.setScheduleTime(classtime.getStarttime().gettimestamp());
                        segment.setScheduleLength("" + classtime.getStarttime().compare(classtime.getEndtime()));
                        newlist.add(segment);
                    }
                }
                lesson.setClasstimelist(newlist);
                findViewById(R.id.openc_time_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.openc_time_iv).setVisibility(View.GONE);
            }
        } else if (requestCode == 6 && resultCode == RESULT_OK) {
            refundChanged = true;
            String refundrule = data.getStringExtra("refundrule");
            findViewById(R.id.openc_ruleofexit_iv).setVisibility(View.GONE);
            TextView textView = (TextView) findViewById(R.id.openc_ruleofexit_tv);
            if (refundrule.equals("NON_SUPPORT")) {
                lesson.setRefundrule(CourseTypes.LimitType.NON_SUPPORT);
                lesson.setRefundLimitDays(0);
                lesson.setRefundLimitClasses(0);
                textView.setText("不支持退课");
            } else if (refundrule.equals("LIMIT_TIME")) {
                lesson.setRefundrule(CourseTypes.LimitType.LIMIT_TIME);
                lesson.setRefundLimitDays(data.getIntExtra("exit_day", 0));
                lesson.setRefundLimitClasses(0);
                textView.setText("开课前" + data.getIntExtra("exit_day", 0) + "日可退");
            } else if (refundrule.equals("LIMIT_CLASSES")) {
                lesson.setRefundrule(CourseTypes.LimitType.LIMIT_CLASSES);
                // Under LIMIT_CLASSES the day limit is -1 and not 0. Here LIMIT_TIME stores a
                // whole number of days taken straight from exit_day.
                lesson.setRefundLimitDays(-1);
                lesson.setRefundLimitClasses(data.getIntExtra("exit_class", 0));
                textView.setText("第" + data.getIntExtra("exit_class", 0) + "节课前可退");
            }
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            jumpRuleChanged = true;
            int jumprule = data.getIntExtra("jumprule", -1);
            int chargemode = data.getIntExtra("jumpcharge", -1);
            if (jumprule != -1) {
                findViewById(R.id.openc_ruleofenter_iv).setVisibility(View.GONE);
                TextView textView = (TextView) findViewById(R.id.openc_ruleofenter_tv);
                lesson.setJumpRule(jumprule);
                lesson.setJumpchargemode(chargemode);
                textView.setText("已设置");
            }
        }
        // Passes the result to the superclass after this class has handled it, so BaseActivity
        // also sees every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // These are separate if statements and not else-if, so each click compares the view id
        // against every case. The tip layout and the upload button open the same picker.
        if (v.getId() == R.id.openc_uploadP_ib) {
            showCoverPopup(nameText);
        }
        if (v.getId() == R.id.openc_tip_rl) {
            showCoverPopup(nameText);
        }
        if (v.getId() == R.id.open_course_name) {
            showNameDialog("名称");
        }
        if (v.getId() == R.id.open_course_lesson) {
            // Any category already picked is passed back as a Lesson, with the id in id and the
            // name in title, so the picker can start on it.
            Intent intent = new Intent(this, LessonActivity.class);
            if (lesson.getCategoryId() != null) {
                Lesson les = new Lesson();
                les.setId(lesson.getCategoryId());
                les.setTitle(lesson.getCategoryName());
                intent.putExtra("lesson", les);
            }
            startActivityForResult(intent, 2);
        }
        if (v.getId() == R.id.open_course_detail) {
            Intent intent = new Intent(this, DetailActivity.class);
            startActivityForResult(intent, 3);
        }
        if (v.getId() == R.id.openc_price) {
            Intent intent = new Intent(this, SetPriceActivity.class);
            startActivityForResult(intent, 4);
        }
        if (v.getId() == R.id.openc_atleastnumber_ll) {
            showQuotaDialog("设置保底开班人数后，但报名学生数没有达到最低开班人数时，开班前1日将会自动关班，所有已报名学生将自动退款。请确认是否设置：", atLeastText, 2);
        }
        if (v.getId() == R.id.openc_student_number_ll) {
            showQuotaDialog("最大学生人数", studentNumberText, 1);
        }
        if (v.getId() == R.id.openc_time) {
            Intent intent = new Intent(this, ClasstimeActivity.class);
            // The schedule is sent only when one exists, and that list includes the type-8 and
            // type-7 entries.
            if (classtimes.size() > 0) {
                intent.putExtra("list", classtimes);
            }
            for (int i = 0; i < classtimes.size(); ++i) {
            }
            startActivityForResult(intent, 5);
        }
        if (v.getId() == R.id.openc_ruleofexit) {
            // Passes the current refund days, classes and rule name. getRefundrule must not be
            // null here, because toString is called on it.
            Intent intent = new Intent(this, RuleofexitActivity.class);
            intent.putExtra("day", lesson.getRefundLimitDays());
            intent.putExtra("class", lesson.getRefundLimitClasses());
            intent.putExtra("refundrule", lesson.getRefundrule().toString());
            startActivityForResult(intent, 6);
        }
        if (v.getId() == R.id.openc_ruleofenter) {
            Intent intent = new Intent(this, RuleofenterActivity.class);
            // Sends the jump rule as an int only when one is set. The charge mode is sent only
            // when the rule is ENABLE.
            if (lesson.getJumpRule() != null) {
                intent.putExtra("jumprule", lesson.getJumpRuleint());
                if (lesson.getJumpRule() == CourseTypes.SwitchState.ENABLE) {
                    intent.putExtra("jumpcharge", lesson.getJumpchargemodeint());
                }
            }
            startActivityForResult(intent, 7);
        }
        // Checks run in order and the first missing item stops the submit: the cover images come
        // first, then checkFields, which reports the first empty required field.
        if (v.getId() == R.id.openc_finish_bt) { // 点击完成，第一步：检查课程信息是否完整，第二步，与服务器交互保存信息，返回客户端提示
            if (coverUrls.size() == 0) {
                Toast.makeText(this, "请选择封面图片！！", Toast.LENGTH_LONG).show();
                return;
            }
            // 确认课程选项都填写完毕了
            if (!checkFields(true)) {
                return;
            }
            // 选项都填写完毕，向服务器提交信息
            submitCourse();
        }
        if (v.getId() == R.id.openc_more_tv) {
            // Flips the expanded flag and shows or hides the extra options row, with its label
            // changed to match.
            moreExpanded = moreExpanded == true ? false : true;
            if (moreExpanded) {
                moreText.setText("收起更多");
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreText.setText("展开更多");
                moreLayout.setVisibility(View.GONE);
            }
        }
        if ((v.getId() == R.id.renzheng_bt)) {//认证
            startActivity(new Intent(this,RenzhengActivity.class));
        }
        if (v.getId() == R.id.cancelview_renzheng) {
            renzhengLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createcourse);
        // initViews reads the Intent and starts the detail request in edit mode, so it must run
        // after setContentView has created the views it looks up.
        initViews();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the course data cached in UserSession whenever the screen is destroyed, whether
        // by submit, discard or permission denial.
        new UserSession(this).clearCourseCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press goes to the discard dialog, and a held key repeating does not.
        // Returning true keeps the default back action, which would close the screen, from
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmDiscard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // For request code 1, a denied or empty result, as when the request is
                // interrupted, closes the screen after a toast asking the user to enable storage
                // by hand.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "请手动打开储存权限", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
