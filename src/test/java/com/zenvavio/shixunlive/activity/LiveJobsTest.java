// Job tests of teaching live (PushActivity) and watching a class (PlayActivity), run
// against the backend replacement, the IM stand-in and the project's own FLV player.
package com.zenvavio.shixunlive.activity;

import static com.zenvavio.shixunlive.activity.LessonJobsTest.signIn;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.signInTeacher;
import static com.zenvavio.shixunlive.activity.LessonJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.TIMManager;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zenvavio.shixunlive.BackendRule;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.live.FinishActivity;
import com.zenvavio.shixunlive.activity.live.PushActivity;
import com.zenvavio.shixunlive.activity.play.PlayActivity;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.entity.User;
import com.zenvavio.shixunlive.util.HeartbeatThread;
import com.zenvavio.shixunlive.util.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Holds the one activity a test runs so tearDown can take it through pause, stop and destroy;
     * a test that destroys it itself sets it to null so that teardown does not run twice.
     */
    private ActivityController<? extends Activity> controller;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The lifecycle calls run in the order a leaving screen goes through them, which is where
        // the screens let go of their pusher or player.
        if (controller != null) controller.pause().stop().destroy();
        // Logging out clears the IM login user that startPush and startPlay wait for, so the next
        // test does not find a user already signed in.
        TIMManager.getInstance().logout();
    }

    // ------------------------------------------------------------------ teach live

    @Test
    public void teacherGoesLiveChatsWithStudentsAndEndsTheClass() throws Exception {
        PushActivity a = startPush();
        assertEquals("Java 零基础直播课", text(a, R.id.recordtoolbar_title_tv));

        // tap waits past the fast-click guard; the message control shows the popup kept in the
        // chatPopup field.
        tap(a.findViewById(R.id.classroom_message));
        ListView chat = popup(a, "chatPopup").findViewById(R.id.window_chat_lv);
        ((EditText) a.findViewById(R.id.classroom_ed)).setText("大家好");
        tap(a.findViewById(R.id.classroom_send_bt));
        assertEquals("the input is cleared", "", text(a, R.id.classroom_ed));
        // Sending clears the input at once; the wait is for the backend to hold exactly one
        // message and for row 0 to hide its image view, that is to be shown as text.
        BackendRule.until(() -> messages().length() == 1 && row(chat, 0, R.id.item_chat_text_iv).getVisibility() == View.GONE);
        assertEquals("大家好", rowText(chat, 0));
        // from parses the message's text field as JSON; its sender name must be the user passed to
        // PushActivity by startPush.
        assertEquals("王建国", from(messages().getJSONObject(0)).optString("userName"));

        // A separate student session sends with client id 4242; errorCode 0 means accepted, and
        // the message must reach the teacher's chat list as its second row.
        assertEquals(0, sendAs(signIn("student", "student123"), "老师好", 4242).getInt("errorCode"));
        BackendRule.until(() -> chat.getAdapter().getCount() == 2);
        assertEquals("老师好", rowText(chat, 1));

        // Ending takes two confirmations: the first dialog's sure button opens a second dialog,
        // whose message is checked, and only that dialog's sure button ends the class.
        tap(a.findViewById(R.id.recordtoolbar_finish));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_stoplive_sure_bt).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("结束后无法再次直播！", ((TextView) second.findViewById(R.id.diaglog_stoplive_msg_tv)).getText().toString());
        second.findViewById(R.id.dialog_stoplive_sure_bt).performClick();
        BackendRule.until(a::isFinishing);
        assertEquals(FinishActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The backend's FINISHED list for the teacher then starts with course 1001, so ending the
        // class also reached the backend.
        JSONObject finished = call("/app/portal/course/publish/live/list_course?liveStatus=FINISHED&limit=10&page=1",
                null, signIn("teacher", "teacher123")).getJSONObject("data");
        assertEquals("1001", finished.getJSONArray("rows").getJSONObject(0).getString("id"));
    }

    @Test
    public void pushChatShowsHistoryIgnoresEmptyTextAndBansEveryone() throws Exception {
        String student = signIn("student", "student123");
        // A message sent before the room opens must appear in the chat list as history when the
        // teacher enters.
        assertEquals(0, sendAs(student, "上课前的问题", 77).getInt("errorCode"));
        PushActivity a = startPush();
        tap(a.findViewById(R.id.classroom_message));
        ListView chat = popup(a, "chatPopup").findViewById(R.id.window_chat_lv);
        BackendRule.until(() -> chat.getAdapter().getCount() == 1);
        assertEquals("history on entering", "上课前的问题", rowText(chat, 0));

        // Tapping send with an empty input sends nothing, as the later count of one message in the
        // backend shows.
        tap(a.findViewById(R.id.classroom_send_bt));
        tap(a.findViewById(R.id.recordtoolbar_setting));
        // The ban switch is in the settings popup; once its toast shows, the student's send is
        // refused with errorCode 11.
        tap(popup(a, "settingPopup").findViewById(R.id.window_banspeak_switch));
        BackendRule.until(() -> "全体禁言!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject refused = sendAs(student, "我还能说话吗", 78);
        assertEquals(11, refused.getInt("errorCode"));
        assertEquals("全体禁言中", refused.getString("msg"));
        assertEquals("an empty message is not sent", 1, messages().length());
        assertEquals(1, chat.getAdapter().getCount());

        // A message from a client that sets no client id is shown too.
        sendAs(signIn("teacher", "teacher123"), "网页端的通知", -1);
        BackendRule.until(() -> chat.getAdapter().getCount() == 2);
        assertEquals("网页端的通知", rowText(chat, 1));

        // A picked image whose upload answer is not JSON (an error page) sends no image message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(a.findViewById(R.id.classroom_sendpicture_iv));
        popup(a, "coverTypePopup").findViewById(R.id.window_photo_bt).performClick();
        backend.answerWithAPicture();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(LessonJobsTest.png())));
        BackendRule.until(() -> ShadowToast.showedToast("上传图片失败"));
        // The count stays at 2, so no image row was added.
        assertEquals(2, chat.getAdapter().getCount());
    }

    @Test
    public void pushToolbarShowsGiftsOnlineCountPhoneAndDrivesThePusher() throws Exception {
        String student = signIn("student", "student123");
        // A student fetching the play URL is counted as one viewer, and the admin call records a
        // gift of amount 8 from user 10002 for segment 2001; both happen before the room opens.
        call("/app/portal/course/play/get_play_url?segmentId=2001&streamType=FLV", null, student);
        call("/admin/gift/send", "segmentId=2001&userId=10002&amount=8", null);
        PushActivity a = startPush();
        BackendRule.until(() -> "1".equals(text(a, R.id.recordtoolbar_peoplenumber_tv)));

        tap(a.findViewById(R.id.classroom_gift_ll));
        // giftList is only set once the gift control has been tapped and the gifts have loaded,
        // hence the wait for a non-null field.
        BackendRule.until(() -> field(a, "giftList") != null);
        ListView gifts = field(a, "giftList");
        assertEquals(1, gifts.getAdapter().getCount());
        View gift = gifts.getAdapter().getView(0, null, gifts);
        assertEquals("李晓明", ((TextView) gift.findViewById(R.id.item_gift_name)).getText().toString());
        // The amount of 8 is shown with a plus sign and two decimals.
        assertEquals("+8.00", ((TextView) gift.findViewById(R.id.item_gift_money)).getText().toString());

        tap(a.findViewById(R.id.recordtoolbar_phone));
        TextView phone = popup(a, "helpPopup").findViewById(R.id.window_help_phonenumber_tv);
        BackendRule.until(() -> "400-800-1234".equals(phone.getText().toString()));

        // The first pusher is kept so that, after the retry below, it can be told apart from the
        // new one.
        TXLivePusher pusher = field(a, "pusher");
        tap(a.findViewById(R.id.recordtoolbar_setting));
        View settings = popup(a, "settingPopup");
        // The max setting gives resolution 2 at bitrate 1500 and the low setting resolution 0 at
        // 800; both are read back from the pusher's config.
        settings.findViewById(R.id.window_setting_max).performClick();
        assertEquals(2, pusher.getConfig().getVideoResolution());
        assertEquals(1500, pusher.getConfig().getVideoBitrate());
        settings.findViewById(R.id.window_setting_low).performClick();
        assertEquals(0, pusher.getConfig().getVideoResolution());
        assertEquals(800, pusher.getConfig().getVideoBitrate());
        // The camera switch leaves the front camera, and the beauty switch toggles the beauty
        // level between 6 and 0.
        settings.findViewById(R.id.window_cemera_switch).performClick();
        assertFalse("camera switched", pusher.isFrontCamera());
        settings.findViewById(R.id.window_beauty_switch).performClick();
        assertEquals(6, (int) field(pusher, "beautyLevel"));
        settings.findViewById(R.id.window_beauty_switch).performClick();
        assertEquals(0, (int) field(pusher, "beautyLevel"));

        // Back from the background, the online count goes on.
        controller.pause().stop();
        call("/app/portal/course/play/get_play_url?segmentId=2001&streamType=FLV", null, signIn("student2", "student123"));
        controller.restart().resume();
        BackendRule.until(() -> "2".equals(text(a, R.id.recordtoolbar_peoplenumber_tv)));

        // A push error offers a retry: the old pusher and chat listener are let go, a new pusher pushes.
        a.onPushEvent(-1307, new Bundle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry must leave a different pusher that is pushing, stop the old one, and keep
        // exactly one IM listener, so the old chat listener was removed before the new one was
        // added.
        BackendRule.until(() -> field(a, "pusher") != pusher && ((TXLivePusher) field(a, "pusher")).isPushing());
        assertFalse(pusher.isPushing());
        assertEquals(1, ((List<?>) field(TIMManager.getInstance(), "listeners")).size());
    }

    // ------------------------------------------------------------------ watch a class

    @Test
    public void studentWatchesTheClassChatsAndSeesTheTeacher() throws Exception {
        PlayActivity a = startPlay();
        // The wait is for the stop control to show, which the screen does on a player event.
        BackendRule.until(() -> a.findViewById(R.id.play_stop_iv).getVisibility() == View.VISIBLE);
        assertEquals("the 2004 play-begin event swaps the images", View.GONE, a.findViewById(R.id.play_play_iv).getVisibility());
        assertEquals("Java 零基础直播课", text(a, R.id.title_tv));

        // list reads each RefreshListView field and returns the ListView inside it.
        ListView discuss = list(a, "discussListView"), teacher = list(a, "teacherListView");
        ((EditText) a.findViewById(R.id.play_ed)).setText("听得清楚");
        a.findViewById(R.id.play_send_bt).performClick();
        // The sent text shows in the discussion list at once, before the backend holds it; the
        // wait below is for the backend's copy.
        assertEquals(1, discuss.getAdapter().getCount());
        BackendRule.until(() -> messages().length() == 1 && row(discuss, 0, R.id.item_chat_text_iv).getVisibility() == View.GONE);
        assertEquals("听得清楚", rowText(discuss, 0));
        assertEquals("李晓明", from(messages().getJSONObject(0)).optString("userName"));

        String teacherSession = signIn("teacher", "teacher123");
        // Teacher messages, with or without a client id, go to the teacher list only; the
        // discussion list stays at its one row.
        sendAs(teacherSession, "请看第三页", 9001);
        BackendRule.until(() -> teacher.getAdapter().getCount() == 1);
        assertEquals("请看第三页", rowText(teacher, 0));
        sendAs(teacherSession, "没有编号的消息", -1);
        BackendRule.until(() -> teacher.getAdapter().getCount() == 2);
        assertEquals(1, discuss.getAdapter().getCount());

        // The current poller is kept; a pause followed by a resume with no stop must stop it, and
        // the poller that follows must still report the online count of 1.
        HeartbeatThread poller = field(a, "poller");
        controller.pause().resume();
        assertTrue("a resume without a stop ends the old poller", poller.stopped);
        BackendRule.until(() -> "1".equals(text(a, R.id.play_number_tv_portrait)));
    }

    @Test
    public void studentInALaterClassChatsInThatClassAndARefusedTextLeavesTheList() throws Exception {
        String teacher = signInTeacher();
        // publish with 2 makes a course of two classes; getById lists them in segmentList, where
        // the second class is the one played.
        String courseId = LessonJobsTest.publish(teacher, "两节课的雅思课", 2);
        JSONArray classes = call("/app/portal/course/publish/live/getById?courseId=" + courseId, null, teacher)
                .getJSONObject("data").getJSONArray("segmentList");
        String first = classes.getJSONObject(0).getString("id"), second = classes.getJSONObject(1).getString("id");
        PlayActivity a = startPlay(courseId, second);
        ListView discuss = list(a, "discussListView"), fromTeacher = list(a, "teacherListView");
        ((EditText) a.findViewById(R.id.play_ed)).setText("第二节课的问题");
        a.findViewById(R.id.play_send_bt).performClick();
        BackendRule.until(() -> messages(second).length() == 1 && row(discuss, 0, R.id.item_chat_text_iv).getVisibility() == View.GONE);
        // The message is held under the second class's group only.
        assertEquals("not in the first class's chat", 0, messages(first).length());
        assertEquals(0, sendAs(teacher, "第二节课的回答", 9002, second).getInt("errorCode"));
        BackendRule.until(() -> fromTeacher.getAdapter().getCount() == 1);
        assertEquals("第二节课的回答", rowText(fromTeacher, 0));

        // The teacher silences the class: the refused text leaves the list, and the list is told.
        call("/app/portal/course/recording/silentSegment?segmentId=" + second, null, teacher);
        ((EditText) a.findViewById(R.id.play_ed)).setText("还能说话吗");
        a.findViewById(R.id.play_send_bt).performClick();
        // Just after sending, the list counts 2 with the pending row; after the refusal toast both
        // the adapter and the ListView count 1, so the ListView was told the row left.
        assertEquals(2, discuss.getCount());
        BackendRule.until(() -> "全体禁言中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, discuss.getAdapter().getCount());
        assertEquals(1, discuss.getCount());
    }

    @Test
    public void playControlsPauseResumeRotateAndFullScreen() throws Exception {
        PlayActivity a = startPlay();
        BackendRule.until(() -> a.findViewById(R.id.play_stop_iv).getVisibility() == View.VISIBLE);
        // livePlayer is read by reflection because the screen gives no getter for it.
        TXLivePlayer player = field(a, "livePlayer");
        assertTrue(player.isPlaying());

        // The stop and play images pause and resume the player, and each shows when the other is
        // tapped.
        a.findViewById(R.id.play_stop_iv).performClick();
        assertFalse("pause reaches TXFlvPlayer", player.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_play_iv).getVisibility());
        a.findViewById(R.id.play_play_iv).performClick();
        assertTrue("resume reaches TXFlvPlayer", player.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_stop_iv).getVisibility());

        // Full screen and rotation changes are posted, so the looper is idled two seconds before
        // each check.
        a.findViewById(R.id.play_fullscreen_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("full screen hides the chat", View.GONE, a.findViewById(R.id.play_chat_ll).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_changedirection_iv).getVisibility());
        // The rotate control turns the render rotation to 270 and shows the landscape controls;
        // small screen turns it back to 0 and shows the chat again, and play goes on.
        a.findViewById(R.id.play_changedirection_iv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(270, ((TXCloudVideoView) a.findViewById(R.id.play_view)).getRenderRotation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_stop_iv_landspace).getVisibility());
        a.findViewById(R.id.play_smallscreen_iv_landspace).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((TXCloudVideoView) a.findViewById(R.id.play_view)).getRenderRotation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_chat_ll).getVisibility());
        BackendRule.until(player::isPlaying);

        // The screen is destroyed here, and controller is nulled so tearDown does not destroy it
        // again; then the player's inner player field must be null and no IM listener left.
        controller.pause().stop().destroy();
        controller = null;
        assertNull("leaving the class stops the FLV player", field(player, "player"));
        assertTrue("and lets go of its chat listener", ((List<?>) field(TIMManager.getInstance(), "listeners")).isEmpty());

        // A class whose play URL does not come: the controls find no player and do nothing.
        PlayActivity b = openPlay("1001", "9999");
        BackendRule.until(() -> "课程小节不存在".equals(ShadowToast.getTextOfLatestToast()));
        b.findViewById(R.id.play_stop_iv).performClick();
        b.findViewById(R.id.play_play_iv).performClick();
        b.findViewById(R.id.play_smallscreen_iv).performClick();
        b.findViewById(R.id.play_changedirection_iv).performClick();
        assertFalse(b.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Teacher signed in as LoginActivity saves it, then PushActivity started as MainActivity does. */
    private PushActivity startPush() throws Exception {
        // The teacher's session is saved before the screen is built; user id 10001 is the IM login
        // user that untilLive waits for.
        signInTeacher();
        Lesson lesson = new Lesson("1001", "Java 零基础直播课");
        lesson.setReadyLiveSegmentId("2001");
        User user = new User("王建国");
        user.setUserId("10001");
        Bundle extras = new Bundle();
        extras.putSerializable("classroom", lesson);
        extras.putSerializable("user", user);
        controller = Robolectric.buildActivity(PushActivity.class, new Intent(app, PushActivity.class).putExtras(extras)).setup();
        PushActivity a = (PushActivity) controller.get();
        untilLive(a);
        return a;
    }

    /** Waits until the room has signed in to chat as the teacher and its pusher pushes. */
    static void untilLive(PushActivity a) throws Exception {
        // The pusher field is null-checked before the cast because it is set only once the room
        // starts pushing.
        BackendRule.until(() -> "10001".equals(TIMManager.getInstance().getLoginUser())
                && field(a, "pusher") != null && ((TXLivePusher) field(a, "pusher")).isPushing());
    }

    /** Student session saved under "jsessionid" as WebActivity's bridge does, then PlayActivity. */
    private PlayActivity startPlay() throws Exception {
        // Course 1001 and segment 2001 match the lesson startPush passes, so teacher and student
        // share one chat group.
        return startPlay("1001", "2001");
    }

    private PlayActivity startPlay(String courseId, String segmentId) throws Exception {
        PlayActivity a = openPlay(courseId, segmentId);
        // Waits for the IM login as user 10002, the student; openPlay does not wait, so a screen
        // that never signs in can be tested.
        BackendRule.until(() -> "10002".equals(TIMManager.getInstance().getLoginUser()));
        return a;
    }

    private PlayActivity openPlay(String courseId, String segmentId) throws Exception {
        // The session is saved before the activity is built because the screen reads it while it
        // starts.
        SharedPrefs.putString(app, "jsessionid", signIn("student", "student123"));
        Intent intent = new Intent(app, PlayActivity.class).putExtra("courseId", courseId).putExtra("segmentId", segmentId);
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        return (PlayActivity) controller.get();
    }

    private JSONObject sendAs(String cookie, String text, long clientId) throws Exception {
        // Sends to segment 2001, the class of startPush and startPlay.
        return sendAs(cookie, text, clientId, "2001");
    }

    /** Posts a text message to a segment's group as the app's ChatMessage.sendMSG does (no client id if negative). */
    private JSONObject sendAs(String cookie, String text, long clientId, String segmentId) throws Exception {
        // The group is "grp-" plus the segment id; the message JSON is URL-encoded as the message
        // form field, with bizType 2 and the segment as bizId, and the clientId pair is left out
        // when the id is negative.
        String message = "{\"toType\":2,\"to\":\"grp-" + segmentId + "\",\"msgbody\":{\"type\":1,"
                + (clientId < 0 ? "" : "\"clientId\":" + clientId + ",") + "\"content\":\"" + text + "\"}}";
        return call("/app/portal/im/msg/send", "message=" + URLEncoder.encode(message, "UTF-8") + "&bizType=2&bizId=" + segmentId, cookie);
    }

    private JSONArray messages() throws Exception {
        return messages("2001");
    }

    /** The messages the backend holds for a segment's group. */
    private JSONArray messages(String segmentId) throws Exception {
        // Reads with no session cookie, from since=0.
        return call("/im/messages?group=grp-" + segmentId + "&since=0", null, null).getJSONArray("data");
    }

    private static JSONObject from(JSONObject imMessage) throws Exception {
        // The message's text field holds a JSON string whose from object names the sender.
        return new JSONObject(imMessage.getString("text")).getJSONObject("from");
    }

    private static JSONObject call(String path, String form, String cookie) throws Exception {
        // LessonJobsTest.call takes the cookie first; a null form or cookie is passed straight
        // through to it.
        return new JSONObject(LessonJobsTest.call(cookie, path, form));
    }

    private static View row(ListView list, int position, int id) {
        // Builds a fresh row view each time, so it reflects the adapter's current data rather than
        // a cached row.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) row(list, position, R.id.item_chat_content)).getText().toString();
    }

    /** A user's tap on a control that CommonUtil.isFastClick guards (taps 800 ms apart). */
    private static void tap(View v) throws InterruptedException {
        // 810 ms is just over the 800 ms the guard requires between taps.
        Thread.sleep(810);
        v.performClick();
    }

    private static View popup(Activity a, String name) throws Exception {
        // The popup is found by its field name on the screen and its content view is returned.
        return ((PopupWindow) field(a, name)).getContentView();
    }

    private static ListView list(Activity a, String name) throws Exception {
        return ((com.zenvavio.shixunlive.view.RefreshListView) field(a, name)).getListView();
    }

    /** Reads a field of a screen or of the pusher stand-in (they keep no getter for it). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so an inherited field is
        // not found; the cast to T is unchecked and fails only where the value is used.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
