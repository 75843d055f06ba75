// Job tests for "my lessons" (MainActivity) and "create or edit a course" (CreateCourseActivity
// and its sub-screens), run against the backend replacement.
package com.zenvavio.shixunlive.activity;

import static com.zenvavio.shixunlive.BackendRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavio.shixunlive.BackendRule;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.createlesson.AddmanyActivity;
import com.zenvavio.shixunlive.activity.createlesson.ClasstimeActivity;
import com.zenvavio.shixunlive.activity.createlesson.CoverActivity;
import com.zenvavio.shixunlive.activity.createlesson.CreateCourseActivity;
import com.zenvavio.shixunlive.activity.createlesson.DetailActivity;
import com.zenvavio.shixunlive.activity.createlesson.LessonActivity;
import com.zenvavio.shixunlive.activity.createlesson.RuleofenterActivity;
import com.zenvavio.shixunlive.activity.createlesson.RuleofexitActivity;
import com.zenvavio.shixunlive.activity.createlesson.SetPriceActivity;
import com.zenvavio.shixunlive.activity.live.MainActivity;
import com.zenvavio.shixunlive.activity.live.PushActivity;
import com.zenvavio.shixunlive.entity.Classtime;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.entity.MyTime;
import com.zenvavio.shixunlive.entity.User;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * A teacher is signed in before every test, and the backend rule answers all requests. The helpers
 * are static and package-visible, so other job tests can share them.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest {
    @Rule public BackendRule backend = new BackendRule();

    /**
     * Session cookie from sign-in, passed to every direct backend call.
     */
    private String session;

    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted and external storage is mounted, so the cover picker can
        // read a gallery file without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        session = signInTeacher();
    }

    @Test
    public void myLessonsShowsTheTabsOpensALiveLessonAndEditsOrDeletesAnUnauditedOne() throws Exception {
        // Seeds one unaudited course so the third tab has exactly one row.
        String pendingId = publish(session, "待审核的雅思课");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView live = main.findViewById(R.id.main_unfinish_lv);
        // The first tab is expected to hold only the backend's one live lesson; the published
        // course waits in the unaudited tab.
        BackendRule.until(() -> rows(live).getCount() == 1);
        // All requests finish before the footer is checked, so a late page load cannot change it.
        settle();
        assertEquals("Java 零基础直播课", ((Lesson) rows(live).getItem(0)).getTitle());
        assertEquals("only one page: the load-finished footer shows", View.VISIBLE, footer(live).getVisibility());

        // The row view comes from the wrapped adapter and is passed to the list's item click.
        live.performItemClick(rows(live).getView(0, null, live), 0, 0);
        Intent push = shadowOf(main).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("1001", ((Lesson) push.getSerializableExtra("classroom")).getId());
        assertEquals("10001", ((User) push.getSerializableExtra("user")).getUserId());

        // The lesson is taught to the end; pull-to-refresh moves it to the finished tab.
        call(session, "/app/portal/course/recording/complete?segmentId=2001", null);
        main.onRefresh();
        settle();
        assertEquals(0, rows(live).getCount());
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        ListView finished = main.findViewById(R.id.main_finish_lv);
        // Selecting tab 1 loads the finished list; until() waits for its one row.
        tabs.getTabAt(1).select();
        BackendRule.until(() -> rows(finished).getCount() == 1);
        assertEquals("1001", ((Lesson) rows(finished).getItem(0)).getId());

        ListView pending = main.findViewById(R.id.main_unaudit_lv);
        tabs.getTabAt(2).select();
        BackendRule.until(() -> rows(pending).getCount() == 1);
        // The list must be laid out before getChildAt can return the row.
        shadowOf(Looper.getMainLooper()).idle();
        View row = pending.getChildAt(0);
        assertEquals("待审核的雅思课", ((TextView) row.findViewById(R.id.item_classroom_title)).getText().toString());
        assertEquals("待审核", ((TextView) row.findViewById(R.id.item_classroom_poeple_number)).getText().toString());

        // The row's surface opens CreateCourseActivity with the course in the "classroom" extra.
        row.findViewById(R.id.item_auditedcl_surface_ll).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateCourseActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(pendingId, ((Lesson) edit.getSerializableExtra("classroom")).getId());

        // Swiping stays off, so the finger reaches 删除 where the row shows it.
        View delete = row.findViewById(R.id.item_auditedcl_delete_ll);
        // Child positions are relative to the parent, so the row's offset in the list is added to
        // the delete view's offset in the row to hit its centre.
        float x = row.getLeft() + delete.getLeft() + delete.getWidth() / 2f;
        float y = row.getTop() + delete.getTop() + delete.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap that the list dispatches to
        // the row.
        pending.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pending.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除课程“待审核的雅思课”？", shadowOf(confirm).getMessage().toString());
        // With no network the delete only says so; the screen stays.
        String server = System.getProperty(HttpUtil.SERVER_PROPERTY);
        // Port 1 on loopback is expected to refuse the connection, so the delete fails with the
        // no-network toast.
        System.setProperty(HttpUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BackendRule.until(() -> "当前网络不可用，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
        // The saved origin is restored and the same dialog's button is pressed again for a real
        // delete.
        System.setProperty(HttpUtil.SERVER_PROPERTY, server);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the backend directly until no unaudited course is left.
        BackendRule.until(() -> new JSONObject(call(session,
                "/app/portal/course/publish/live/list_course_unaudited?limit=10&page=1", null))
                .getJSONObject("data").getInt("totalCount") == 0);
    }

    @Test
    public void newCourseIsRefusedUntilCompleteThenUploadsTheCoverAndPublishes() throws Exception {
        // No "classroom" extra, so the screen is in create mode.
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class).setup().get();
        create.findViewById(R.id.openc_finish_bt).performClick();
        // The cover is the first thing checked; none is chosen yet.
        assertEquals("请选择封面图片！！", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.openc_uploadP_ib).performClick();
        // The teacher refuses the camera and microphone PermissionUtil asks for: the screen stays.
        ShadowActivity.PermissionsRequest asked = shadowOf(create).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Every permission asked for is answered as denied.
        create.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertFalse(create.isFinishing());
        // Cover: the popup's "photo" button asks the gallery (request 8) for a picture.
        popup().findViewById(R.id.window_photo_bt).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(8, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A file URI of a real PNG stands as the gallery's answer.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        // The cover shows in the pager once the picture is handled; settle then lets its upload
        // finish.
        BackendRule.until(() -> create.findViewById(R.id.myrollpager_iv).getVisibility() == View.VISIBLE);
        settle();

        create.findViewById(R.id.openc_finish_bt).performClick();
        assertEquals("还未设置课程名称", ShadowToast.getTextOfLatestToast());

        setName(create, "雅思冲刺班");
        // hand() skips each sub-screen and feeds its result straight back. The id "3" returns
        // later as categoryThirdId.
        hand(create, R.id.open_course_lesson, new Intent().putExtra("lesson", new Lesson("3", "2", "雅思")));
        hand(create, R.id.open_course_detail, new Intent().putExtra("detail", "七分冲刺，每周两次"));
        // One day ahead in milliseconds, so the class lies in the future.
        MyTime start = new MyTime(System.currentTimeMillis() + 86400000L);
        ArrayList<Classtime> times = new ArrayList<>();
        // Only the first entry carries times; its 45-minute span is checked as scheduleLength
        // after publishing.
        times.add(new Classtime(6, start, new MyTime(start).addminute(45)));
        times.add(new Classtime(8));
        times.add(new Classtime(7));
        hand(create, R.id.openc_time, new Intent().putExtra("list", times));
        create.findViewById(R.id.openc_student_number_ll).performClick();
        // An 11-digit count is refused with a toast and the dialog is filled again with 30.
        fillDialog("12345678901");
        assertEquals("输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
        fillDialog("30");
        assertEquals("30人", text(create, R.id.openc_student_number_tv));

        create.findViewById(R.id.openc_finish_bt).performClick();
        waitForDialog("提交成功，待审核");
        // Reads back what the screen posted, straight from the backend.
        JSONArray pending = new JSONObject(call(session,
                "/app/portal/course/publish/live/list_course_unaudited?limit=10&page=1", null))
                .getJSONObject("data").getJSONArray("rows");
        assertEquals(1, pending.length());
        JSONObject course = pending.getJSONObject(0);
        assertEquals("雅思冲刺班", course.getString("title"));
        assertEquals("3", course.getString("categoryThirdId"));
        assertEquals(30, course.getInt("upperQuota"));
        assertEquals(45, course.getJSONArray("segmentList").getJSONObject(0).getInt("scheduleLength"));
        String cover = course.getString("coverImg");
        // The cover must have been uploaded to the backend, not sent as the local file URI.
        assertTrue(cover, cover.startsWith(backend.server.origin() + "/upload/"));
        // Fetches the stored cover to prove bytes were saved.
        try (InputStream in = new URL(cover).openStream()) {
            assertTrue("stored image", in.readAllBytes().length > 0);
        }
        // Confirming the success dialog is expected to finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(create.isFinishing());
    }

    @Test
    public void editModeLoadsTheCourseAndPostsTheUpdate() throws Exception {
        // Publishes a course and opens it in edit mode through the "classroom" extra.
        String id = publish(session, "待修改课程");
        Lesson classroom = new Lesson(id, "待修改课程");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCourseActivity.class)
                .putExtra("classroom", classroom);
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class, intent).setup().get();
        assertEquals("更新", text(create, R.id.openc_finish_bt));
        // The title arrives from the backend, so the test waits for it before editing.
        BackendRule.until(() -> "待修改课程".equals(text(create, R.id.name_openc)));
        assertEquals("雅思", text(create, R.id.openc_lesson_tv));

        setName(create, "已修改课程");
        create.findViewById(R.id.openc_finish_bt).performClick();
        waitForDialog("更新成功");
        JSONObject course = new JSONObject(call(session,
                "/app/portal/course/publish/live/getById?courseId=" + id, null)).getJSONObject("data");
        assertEquals("已修改课程", course.getString("title"));
        // After an update the course is expected back at auditStatus 2, as the message says.
        assertEquals("awaiting review again", 2, course.getInt("auditStatus"));
        // The class length set at publish survives the update.
        assertEquals(45, course.getJSONArray("segmentList").getJSONObject(0).getInt("scheduleLength"));
    }

    @Test
    public void subjectDetailPriceAndCoverScreensReturnTheirValues() throws Exception {
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class).setup().get();
        // Subject from list_category: 语言学习 opens with 英语 below it; 英语 shows 雅思 and 托福.
        Intent subject = runSubScreen(create, R.id.open_course_lesson, 2, LessonActivity.class, screen -> {
            ListView second = screen.findViewById(R.id.lesson_listview_2);
            ListView third = screen.findViewById(R.id.lesson_listview_3);
            // Waits for the second list to load before tapping its only row.
            BackendRule.until(() -> second.getAdapter().getCount() == 1);
            tapRow(second, 0);
            assertEquals(2, third.getAdapter().getCount());
            tapRow(third, 0);
        });
        assertEquals("3", ((Lesson) subject.getSerializableExtra("lesson")).getId());
        assertEquals("雅思", text(create, R.id.openc_lesson_tv));

        Intent detail = runSubScreen(create, R.id.open_course_detail, 3, DetailActivity.class,
                screen -> ((EditText) screen.findViewById(R.id.detail_ed)).setText("七分冲刺，每周两次"));
        assertEquals("七分冲刺，每周两次", detail.getStringExtra("detail"));
        // The detail is also kept in the "config" preferences under course_detail.
        assertEquals("七分冲刺，每周两次", prefs().getString("course_detail", null));
        // The row shows the first three characters followed by two dots.
        assertEquals("七分冲..", text(create, R.id.open_course_detail_tv));

        // "收费" is checked when the screen opens; the price and the early price are typed in.
        runSubScreen(create, R.id.openc_price, 4, SetPriceActivity.class, screen -> {
            ((EditText) screen.findViewById(R.id.now_price_ed)).setText("99");
            ((EditText) screen.findViewById(R.id.early_price_ed)).setText("79");
        });
        // Key names as they stand: "now price" holds 99 and "original price" holds the early price
        // 79.
        assertEquals(99f, prefs().getFloat("now price", -1), 0f);
        assertEquals(79f, prefs().getFloat("original price", -1), 0f);
        // The price prints as a float with one decimal, followed by 元.
        assertEquals("99.0 元", text(create, R.id.openc_price_tv));

        // CoverActivity hands back the picture the gallery gave it, though the camera was opened
        // and cancelled after it.
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        cover.findViewById(R.id.picture_cover).performClick();
        popup().findViewById(R.id.window_photo_bt).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(cover).getNextStartedActivityForResult();
        // CoverActivity asks the gallery with request code 0, unlike the 8 used by
        // CreateCourseActivity.
        assertEquals(0, gallery.requestCode);
        Uri picture = Uri.fromFile(png());
        shadowOf(cover).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // Android hands a camera's file URI to the media scanner for apps targeting below 30; the
        // host has no scanner, so the app targets 30 from here.
        cover.getApplicationInfo().targetSdkVersion = 30;
        cover.findViewById(R.id.picture_cover).performClick();
        popup().findViewById(R.id.window_cemera_bt).performClick();
        // The camera is cancelled with no data, so the picture chosen earlier must stay.
        shadowOf(cover).receiveResult(shadowOf(cover).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        cover.findViewById(R.id.title_finish_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        assertEquals(picture, shadowOf(cover).getResultIntent().getData());

        // The system ends the screen while the camera is open; the photo still comes back.
        ActivityController<CoverActivity> shot = Robolectric.buildActivity(CoverActivity.class).setup();
        shot.get().findViewById(R.id.picture_cover).performClick();
        popup().findViewById(R.id.window_cemera_bt).performClick();
        Intent camera = shadowOf(shot.get()).getNextStartedActivityForResult().intent;
        // recreate() destroys and rebuilds the activity; the camera Intent is captured before
        // that.
        shot.recreate();
        shadowOf(shot.get()).receiveResult(camera, Activity.RESULT_OK, null);
        shot.get().findViewById(R.id.title_finish_tv).performClick();
        // The result is the EXTRA_OUTPUT URI given to the camera, so that location has to survive
        // the recreation.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(shot.get()).getResultIntent().getData());
    }

    @Test
    public void classTimeAndRuleScreensReturnTheirValues() throws Exception {
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class).setup().get();
        Intent plan = runSubScreen(create, R.id.openc_time, 5, ClasstimeActivity.class, screen -> {
            ListView list = screen.findViewById(R.id.classtime_listview);
            // "Add one" (row 1 after the placeholder) opens the popup at tomorrow 19:00, 20 minutes.
            list.performItemClick(null, 1, 1);
            popup().findViewById(R.id.window_date_commit_bt).performClick();
            assertEquals("lesson, add one, add many", 3, list.getAdapter().getCount());
            // "Add many": every weekday from today to a week on, at the default 9:00 for 10 minutes.
            list.performItemClick(null, 2, 2);
            ShadowActivity.IntentForResult many = shadowOf(screen).getNextStartedActivityForResult();
            // "Add many" starts AddmanyActivity with request code 99.
            assertEquals(99, many.requestCode);
            AddmanyActivity addMany = Robolectric.buildActivity(AddmanyActivity.class, many.intent).setup().get();
            // All seven weekdays are ticked.
            pickWeekdays(addMany, 0, 1, 2, 3, 4, 5, 6);
            pickRange(addMany, 7);
            addMany.findViewById(R.id.title_finish_tv).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(addMany).getResultCode());
            Intent result = shadowOf(addMany).getResultIntent();
            // Today through today + 7 is eight days, and every weekday is ticked, so eight classes
            // come back.
            assertEquals(8, ((ArrayList<?>) result.getSerializableExtra("list")).size());
            shadowOf(screen).receiveResult(many.intent, Activity.RESULT_OK, result);
            // The three rows before plus the eight handed back make 11.
            assertEquals(11, list.getAdapter().getCount());
        });
        @SuppressWarnings("unchecked")
        ArrayList<Classtime> rows = (ArrayList<Classtime>) plan.getSerializableExtra("list");
        assertEquals(11, rows.size());
        // After sorting by start, index 2 is expected to be the single class at 19:00.
        assertEquals("sorted: tomorrow 9:00, then the single one at 19:00", 19, rows.get(2).getStarttime().getHour());
        assertEquals(View.VISIBLE, create.findViewById(R.id.openc_time_tv).getVisibility());

        Intent refund = runSubScreen(create, R.id.openc_ruleofexit, 6, RuleofexitActivity.class, screen -> {
            // Ticking the time limit opens an input dialog that takes the number of days.
            screen.findViewById(R.id.rule_exit_limittime_checkbox).performClick();
            fillDialog("3");
        });
        assertEquals("LIMIT_TIME", refund.getStringExtra("refundrule"));
        assertEquals(3, refund.getIntExtra("exit_day", 0));
        assertEquals("开课前3日可退", text(create, R.id.openc_ruleofexit_tv));

        Intent join = runSubScreen(create, R.id.openc_ruleofenter, 7, RuleofenterActivity.class,
                screen -> screen.findViewById(R.id.ruleofenter_chectbox_notall).performClick());
        // The extras hold 0 and 2; the create row then reads 已设置.
        assertEquals(0, join.getIntExtra("jumprule", -1));
        assertEquals(2, join.getIntExtra("jumpcharge", -1));
        assertEquals("已设置", text(create, R.id.openc_ruleofenter_tv));
    }

    /**
     * Unlike Consumer, this lets a fill step throw checked exceptions.
     */
    interface Fill {
        void on(Activity screen) throws Exception;
    }

    /**
     * Clicks the create screen's row, starts the sub-screen from the Intent it asked for, fills it,
     * presses its finish control and hands the result back; returns the result data.
     */
    static Intent runSubScreen(Activity create, int rowId, int requestCode, Class<? extends Activity> type, Fill fill)
            throws Exception {
        create.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
        // The request code and screen class are checked before anything is built, so a wrong row
        // fails fast.
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        fill.on(screen);
        screen.findViewById(R.id.title_finish_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The result goes back as RESULT_OK only after the sub-screen itself reported RESULT_OK.
        shadowOf(create).receiveResult(started.intent, Activity.RESULT_OK, result);
        return result;
    }

    /** Taps the title of a row of the subject picker (its listener reads the row position from the tag). */
    static void tapRow(ListView list, int position) {
        // A fresh row view from getView is not attached to the list, so only the title's own click
        // listener runs.
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_lv1_tv).performClick();
    }

    static View popup() {
        // Idling first lets the popup the last click opened be recorded as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Ticks weekdays (0 = 星期一) in AddmanyActivity's "周几上课" dialog. */
    static void pickWeekdays(Activity addMany, int... days) {
        addMany.findViewById(R.id.addmany_weekday_ll).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int day : days) {
            // Each click toggles one item of the multi-choice list.
            shadowOf(dialog).clickOnItem(day);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the date range today .. today + days in AddmanyActivity's date popup. */
    static void pickRange(Activity addMany, int days) {
        addMany.findViewById(R.id.addmany_date_ll).performClick();
        View window = popup();
        window.findViewById(R.id.window_date_end_ll).performClick();
        // Opening the end field shows a DatePickerDialog; its date is set to today plus days.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button directly delivers the date to the popup before commit.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        window.findViewById(R.id.window_date_many_commit_bt).performClick();
    }

    /**
     * The same "config" preferences the detail and price screens write.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Signs the teacher in the way LoginActivity does and saves the session. */
    static String signInTeacher() throws Exception {
        String cookie = signIn("teacher", "teacher123");
        // Saves the login with the current time as text, so screens built later find a session.
        new UserSession(RuntimeEnvironment.getApplication()).saveLogin("teacher", "teacher123", cookie,
                String.valueOf(System.currentTimeMillis()));
        return cookie;
    }

    /** Posts a sign-in as LoginActivity does; gives the session cookie. */
    static String signIn(String name, String password) throws Exception {
        // The reply is a JSON array: element 0 carries errorCode and element 1 the Cookie.
        JSONArray reply = new JSONArray(await(cb -> HttpUtil.post("http://api.livecourse.example/live/login/portal/login",
                "loginName=" + name + "&password=" + password + "&version=1.0", cb)));
        assertEquals(0, reply.getJSONObject(0).getInt("errorCode"));
        String cookie = reply.getJSONObject(1).getString("Cookie");
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));
        return cookie;
    }

    /** Posts an unaudited course as CreateCourseActivity.submitCourse does; returns its id. */
    static String publish(String session, String title) throws Exception {
        return publish(session, title, 1);
    }

    /** Publishes a course of the given number of classes, a day apart, as CreateCourseActivity posts it. */
    static String publish(String session, String title, int classes) throws Exception {
        // The cover points at the avatar image on the current backend origin.
        String cover = System.getProperty(HttpUtil.SERVER_PROPERTY) + "/files/avatar/10001.png";
        StringBuilder segments = new StringBuilder();
        for (int i = 0; i < classes; i++) {
            // Class i starts 2 + i days ahead: the first two days out, the next three.
            long when = System.currentTimeMillis() + (2 + i) * 86400000L;
            // Entries are joined with commas and none before the first, giving a valid JSON array.
            segments.append(i == 0 ? "" : ",").append("{\"scheduleTime\":\"").append(when)
                    .append("\",\"scheduleLength\":\"45\",\"liveStatus\":1}");
        }
        // Only the title is URL-encoded; the other fields go in as written.
        String form = "title=" + java.net.URLEncoder.encode(title, "utf-8") + "&chargeMode=FREE&price=0.0&imgs=[\""
                + cover + "\"]&categoryThirdId=3&introduce=intro&coverImg=" + cover + "&upperQuota=20&lowerQuota=1"
                + "&refundRule=NON_SUPPORT&refundLimitClasses=0&refundLimitTime=0&jumpRule=DISABLE&categoryName=雅思"
                + "&courseSegmentJson=[" + segments + "]";
        JSONObject answer = new JSONObject(call(session, "/app/portal/course/publish/live/publish", form));
        // On failure the message shows the whole answer.
        assertEquals(answer.toString(), 0, answer.getInt("errorCode"));
        return answer.getJSONObject("data").getString("id");
    }

    /** One request through HttpUtil (GET when form is null), waited for. */
    static String call(String session, String path, String form) throws Exception {
        String url = "http://api.liveclass.example" + path;
        return await(cb -> {
            if (form == null) {
                HttpUtil.get(session, url, cb);
            } else {
                HttpUtil.post(session, url, form, cb);
            }
        });
    }

    /**
     * A latch and a one-element array carry the answer back from the callback's thread. A failure
     * stores the exception text, so the caller's parse or assert shows it.
     */
    private static String await(Consumer<HttpUtil.HttpCallback> request) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        String[] answer = new String[1];
        request.accept(new HttpUtil.HttpCallback() {
            public void onSuccess(int code, String content) {
                answer[0] = content;
                done.countDown();
            }

            public void onFailure(Exception e) {
                answer[0] = e.toString();
                done.countDown();
            }
        });
        // After 15 s without an answer the assert fails instead of hanging.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        return answer[0];
    }

    /** Clicks the row that starts a sub-screen for result and hands that screen's result back. */
    static void hand(Activity create, int rowId, Intent result) {
        // Unlike runSubScreen, no request code or screen class is checked.
        create.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    static void setName(Activity create, String name) {
        create.findViewById(R.id.open_course_name).performClick();
        fillDialog(name);
        assertEquals(name, text(create, R.id.name_openc));
    }

    static void waitForDialog(String title) throws Exception {
        // String.valueOf keeps a dialog with no title from throwing; it just does not match.
        BackendRule.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Types into the input dialog shown last and presses its positive button. */
    static void fillDialog(String value) {
        // Idle first so the dialog the last click opened is the latest. Its custom view is
        // expected to be the EditText itself.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The lesson adapter behind a list that also carries the load-finished footer. */
    static Adapter rows(ListView list) {
        // Unwrapping skips the footer, so counts and items are lessons only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static View footer(ListView list) {
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
        // The footer is the last position of the wrapping adapter.
        return all.getView(all.getCount() - 1, null, list);
    }

    /** A real small PNG in a temp file, as a gallery would hand over. */
    static File png() throws Exception {
        // A 16x12 image with one coloured pixel, written as a real PNG and deleted when the JVM
        // exits.
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff3366);
        File file = File.createTempFile("cover", ".png");
        file.deleteOnExit();
        assertTrue(ImageIO.write(image, "png", file));
        return file;
    }
}
