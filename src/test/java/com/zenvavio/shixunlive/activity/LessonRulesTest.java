// Rules and branches the "my lessons" and "create a course" jobs rest on: paging of the lesson
// lists, the class-time checks of ClasstimeActivity/AddmanyActivity, the refund and join rule codes,
// and the sub-screens' refusals of empty input.
package com.zenvavio.shixunlive.activity;

import static com.zenvavio.shixunlive.BackendRule.settle;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.fillDialog;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.footer;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.pickRange;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.pickWeekdays;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.popup;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.publish;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.rows;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.signInTeacher;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvavio.shixunlive.BackendRule;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.createlesson.AddmanyActivity;
import com.zenvavio.shixunlive.activity.createlesson.ClasstimeActivity;
import com.zenvavio.shixunlive.activity.createlesson.DetailActivity;
import com.zenvavio.shixunlive.activity.createlesson.LessonActivity;
import com.zenvavio.shixunlive.activity.createlesson.RuleofenterActivity;
import com.zenvavio.shixunlive.activity.createlesson.RuleofexitActivity;
import com.zenvavio.shixunlive.activity.createlesson.SetPriceActivity;
import com.zenvavio.shixunlive.activity.live.MainActivity;
import com.zenvavio.shixunlive.entity.Classtime;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.util.ThreadPoolUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class LessonRulesTest {
    /**
     * The rule supplies the backend every screen in these tests talks to; settle, until and
     * answerWithAPicture all act on it, and it is set up again for each test.
     */
    @Rule public BackendRule backend = new BackendRule();

    @Test
    public void unauditedTabLoadsTenPerPageAndStopsAtTheLastPage() throws Exception {
        String session = signInTeacher();
        for (int i = 1; i <= 11; i++) {
            publish(session, "课程" + i);
        }
        // A slow network: the tab changes while the first tab's page is on its way; each page fills its own tab.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolUtil.executor;
        CountDownLatch slow = new CountDownLatch(1);
        for (int i = 0; i < pool.getCorePoolSize(); i++) pool.execute(() -> await(slow));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        ListView list = main.findViewById(R.id.main_unaudit_lv);
        // Releasing the latch ends the blocking tasks, and the queued page requests then run;
        // settle waits for them and for what they post to the main thread.
        slow.countDown();
        settle();
        assertEquals(10, rows(list).getCount());
        // The unfinished list holding its own single row shows that the page fetched for the first
        // tab was not written into the unaudited list, although the selected tab had already
        // changed.
        assertEquals(1, rows(main.findViewById(R.id.main_unfinish_lv)).getCount());
        // With 10 rows from 11 lessons the first page is not the last one, so the load-finished
        // footer stays hidden.
        assertEquals("page 1 of 2: no load-finished footer", View.GONE, footer(list).getVisibility());

        // Scrolled to the bottom (10 rows + footer visible) and stopped: page 2 is appended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // First visible 0, 11 visible and 11 in total means the last item, the footer after 10
        // rows, is on screen; the idle state change that follows is what asks for the next page.
        main.onScroll(list, 0, 11, 11);
        main.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // until polls because the page request runs on a pool thread, not on the main looper.
        BackendRule.until(() -> rows(list).getCount() == 11);
        settle();
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        // The row at index 10 is the eleventh lesson, so page 2 is appended after page 1 rather
        // than replacing it.
        assertEquals("课程11", ((Lesson) rows(list).getItem(10)).getTitle());

        // At the last page another scroll to the bottom asks for nothing more.
        main.onScroll(list, 0, 12, 12);
        main.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertEquals(11, rows(list).getCount());
        assertEquals(View.VISIBLE, footer(list).getVisibility());
    }

    @Test
    public void classTimeScreenRefusesAnEmptyPlanAndAPastTime() {
        ClasstimeActivity screen = Robolectric.buildActivity(ClasstimeActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.classtime_listview);
        // Finishing with no class time is refused with a toast and the screen stays open.
        screen.findViewById(R.id.title_finish_tv).performClick();
        assertEquals("请添加课时！！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Clicking item position 1 opens the date popup that popup() returns.
        list.performItemClick(null, 1, 1);
        View window = popup();
        window.findViewById(R.id.window_date_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday's date is set in the picker and confirmed with its positive button, so the
        // popup's commit has a past date to refuse.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        window.findViewById(R.id.window_date_commit_bt).performClick();
        assertEquals("所选日期大于当前日期", ShadowToast.getTextOfLatestToast());
        // The count stays at the 3 the list shows when no class time is set, so the refused time
        // added no row.
        assertEquals("nothing added", 3, list.getAdapter().getCount());

        // A lesson added and deleted again brings the placeholder back, and finishing is refused.
        list.performItemClick(null, 1, 1);
        // Committing without picking a date takes the popup's default, which is accepted; row 0
        // then holds a class time of type 6.
        popup().findViewById(R.id.window_date_commit_bt).performClick();
        assertEquals(6, ((Classtime) list.getAdapter().getItem(0)).getType());
        // A fresh view for row 0 is built to reach its delete control; once the class time is
        // removed, row 0 is type 9 again, the row an empty plan shows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_classtime_once_delete).performClick();
        assertEquals(9, ((Classtime) list.getAdapter().getItem(0)).getType());
        // Clearing the toast record makes the next assertion see a toast from this click, not from
        // the first refusal.
        ShadowToast.reset();
        screen.findViewById(R.id.title_finish_tv).performClick();
        assertEquals("请添加课时！！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void addManyRefusesAnEmptyRangeAndKeepsTheRangeWhenTheTimeIsSetAfterIt() {
        AddmanyActivity screen = Robolectric.buildActivity(AddmanyActivity.class).setup().get();
        // Indexes 0 to 6 select all seven weekdays, so every date in the range yields one class
        // time.
        pickWeekdays(screen, 0, 1, 2, 3, 4, 5, 6);
        // An offset of -1 ends the range before it starts.
        pickRange(screen, -1);
        screen.findViewById(R.id.title_finish_tv).performClick();
        assertEquals("the range ends the day before it starts", "开始日期大于结束日期！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The screen's own order: the dates first, then the time of day.
        pickRange(screen, 2);
        screen.findViewById(R.id.addmany_time_ll).performClick();
        popup().findViewById(R.id.window_date_many_commit_bt).performClick();
        // The toast record is cleared so that assertNull proves this finish showed no toast at
        // all.
        ShadowToast.reset();
        screen.findViewById(R.id.title_finish_tv).performClick();
        assertNull("not refused", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((ArrayList<?>) shadowOf(screen).getResultIntent().getSerializableExtra("list")).size());
    }

    @Test
    public void refundAndJoinRulesRestoreTheirStateAndReturnTheirCodes() {
        RuleofexitActivity exit = Robolectric.buildActivity(RuleofexitActivity.class).setup().get();
        // Finishing with no refund rule chosen is refused.
        exit.findViewById(R.id.title_finish_tv).performClick();
        assertEquals("请选择规则", ShadowToast.getTextOfLatestToast());
        assertFalse(exit.isFinishing());
        // Ticking this box opens a number dialog that fillDialog types into and confirms.
        exit.findViewById(R.id.rule_exit_anytime_checkbox).performClick();
        // Both zero and an eleven-digit number are refused while the dialog stays open; only the
        // later "2" is accepted.
        for (String wrong : new String[] {"0", "12345678901"}) {
            ShadowToast.reset();
            fillDialog(wrong);
            assertEquals(wrong, "输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
            assertTrue("dialog stays open", ShadowDialog.getLatestDialog().isShowing());
        }
        fillDialog("2");
        // The result carries the LIMIT_CLASSES code with exit_class 2 and exit_day -1, so only the
        // class count is set for this rule.
        Intent classes = finish(exit);
        assertEquals("LIMIT_CLASSES", classes.getStringExtra("refundrule"));
        assertEquals(2, classes.getIntExtra("exit_class", 0));
        assertEquals(-1, classes.getIntExtra("exit_day", 0));

        // jumprule 0 and jumpcharge 2 are passed in as earlier state; the screen must tick the
        // notall box from them and hand both values back unchanged.
        Intent joinState = new Intent(RuntimeEnvironment.getApplication(), RuleofenterActivity.class)
                .putExtra("jumprule", 0).putExtra("jumpcharge", 2);
        RuleofenterActivity join = Robolectric.buildActivity(RuleofenterActivity.class, joinState).setup().get();
        assertTrue(((CheckBox) join.findViewById(R.id.ruleofenter_chectbox_notall)).isChecked());
        Intent partly = finish(join);
        assertEquals(0, partly.getIntExtra("jumprule", -1));
        assertEquals(2, partly.getIntExtra("jumpcharge", -1));
        // A fresh screen with no extras: ticking the cant box hides the ruleofenter_ll section,
        // and the result is jumprule 1 with jumpcharge 0.
        join = Robolectric.buildActivity(RuleofenterActivity.class).setup().get();
        join.findViewById(R.id.ruleofenter_chectbox_cant).performClick();
        assertEquals(View.GONE, join.findViewById(R.id.ruleofenter_ll).getVisibility());
        Intent closed = finish(join);
        assertEquals(1, closed.getIntExtra("jumprule", -1));
        assertEquals(0, closed.getIntExtra("jumpcharge", -1));
    }

    @Test
    public void priceAndDetailRefuseEmptyInputAndTheSubjectPickerReopensOnTheChosenOne() throws Exception {
        SetPriceActivity price = Robolectric.buildActivity(SetPriceActivity.class).setup().get();
        ((EditText) price.findViewById(R.id.now_price_ed)).setText("");
        price.findViewById(R.id.title_finish_tv).performClick();
        assertEquals("请输入大于0的价格！！", ShadowToast.getTextOfLatestToast());
        assertFalse(price.isFinishing());
        price.findViewById(R.id.setprice_free_cb).performClick();
        finish(price);
        assertEquals(0f, LessonJobsTest.prefs().getFloat("now price", -1), 0f);

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        detail.findViewById(R.id.title_finish_tv).performClick();
        assertEquals("请输入内容介绍！！", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        // The subject picker needs a signed-in teacher to load its list; the next test shows a
        // signed-out one is sent to sign in.
        signInTeacher();
        // An earlier choice is passed as the "lesson" extra; once the list shows two entries,
        // finishing without a tap returns that same id and title, so the passed lesson comes back
        // chosen.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class)
                .putExtra("lesson", new Lesson("4", "托福"));
        LessonActivity reopened = Robolectric.buildActivity(LessonActivity.class, again).setup().get();
        ListView lessons = reopened.findViewById(R.id.lesson_listview_3);
        BackendRule.until(() -> lessons.getAdapter().getCount() == 2);
        Lesson chosen = (Lesson) finish(reopened).getSerializableExtra("lesson");
        assertEquals("4", chosen.getId());
        assertEquals("托福", chosen.getTitle());
    }

    @Test
    public void subjectPickerSendsASignedOutTeacherToSignInAndRefusesAnAnswerThatIsNotJson() throws Exception {
        // Without a session the screen shows a toast, finishes itself and starts LoginActivity;
        // SignInJobsTest.next reads the intent it started.
        LessonActivity signedOut = Robolectric.buildActivity(LessonActivity.class).setup().get();
        BackendRule.until(signedOut::isFinishing);
        assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), SignInJobsTest.next(signedOut).getComponent().getClassName());

        // The category request reaches the backend's image path: a 200 whose body is a picture.
        signInTeacher();
        // The backend answers the next request with a 200 image body, so the category answer
        // cannot be parsed as JSON and the screen must show its failure toast.
        backend.answerWithAPicture();
        Robolectric.buildActivity(LessonActivity.class).setup();
        BackendRule.until(() -> "获取课程分类信息失败。".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Blocks a pool thread until the latch is released; an interrupt fails the test rather than
     * letting the task end early.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks the title bar's finish control, asserts the screen set RESULT_OK and is finishing,
     * and returns the intent it set for its caller.
     */
    private static Intent finish(Activity screen) {
        screen.findViewById(R.id.title_finish_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent();
    }
}
