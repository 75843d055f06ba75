// Job tests for the start and sign-in gate, the teacher's sign-in and the home screen, run against
// the backend replacement; then the session and HttpUtil rules they rest on.
package com.zenvavio.shixunlive.activity;

import static com.zenvavio.shixunlive.activity.LessonJobsTest.signInTeacher;
import static com.zenvavio.shixunlive.activity.LiveJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.TIMManager;
import com.zenvavio.shixunlive.BackendRule;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.createlesson.CreateCourseActivity;
import com.zenvavio.shixunlive.activity.live.MainActivity;
import com.zenvavio.shixunlive.activity.live.PushActivity;
import com.zenvavio.shixunlive.activity.play.WebActivity;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.entity.LoginUser;
import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Drives the app's launch, sign-in and home activities under Robolectric against the local backend
 * held by BackendRule, asserting on toasts, started intents and what the backend itself reports
 * for a session cookie. Every test starts from setUp, which grants the runtime permissions and
 * resets CommonUtil's last-click time so the first tap is not dropped. Background requests are
 * awaited with BackendRule.until or settle, and started activities are taken off the shadow's
 * queue through next, which consumes each intent. signInTeacher and field come from the sibling
 * job tests, and loginUserStatus checks a cookie on the server without going through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private Context app;

    @Before
    public void setUp() {
        // Application context, used by the session-store test to read SharedPreferences directly.
        app = RuntimeEnvironment.getApplication();
        // The user allowed what PermissionUtil asks for, so no permission screen comes first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // lastClickTime is static (spaceClicks writes it with a null target), so a tap from the
        // previous test in the same JVM could still fall inside the 800 ms window and be ignored.
        spaceClicks();
    }

    // ---------------------------------------------------------------- start and sign-in gate

    @Test
    public void launcherSendsSignedOutUserToLogin() {
        // create() is enough here: with no stored session the redirect to sign-in is already
        // queued when onCreate returns.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    // ---------------------------------------------------------------- sign-in

    @Test
    public void teacherSignsInThroughVerificationCodeAndReachesPortal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.login_username_ed);
        EditText password = login.findViewById(R.id.login_password_ed);
        View go = login.findViewById(R.id.login_login_bt);

        // Both fields are empty, and the toast is raised before any request, so it is asserted
        // with no wait.
        go.performClick();
        assertEquals("账号或者密码为空", ShadowToast.getTextOfLatestToast());

        name.setText("teacher");
        password.setText("wrong");
        go.performClick();
        View codeRow = login.findViewById(R.id.login_verifycode_ll);
        ImageView codeImage = login.findViewById(R.id.login_verifycode_iv);
        // A wrong password makes the backend ask for a code; both the shown row and the loaded
        // image come from background work, so the test waits for both.
        BackendRule.until(() -> codeRow.getVisibility() == View.VISIBLE && codeImage.getDrawable() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts nothing.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The activity's own cookie is read by reflection because the backend ties the drawn code
        // to that session; the same cookie must later be the stored jsessionid.
        String cookie = (String) field(login, "cookie");
        String code = backend.server.verificationCode(cookie);
        assertNotNull("the image drew a code for the sign-in session", code);
        password.setText("teacher123");
        go.performClick();
        // Once the code row is shown, a correct password with an empty code field is refused
        // locally.
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_verifycode_ed)).setText(code);
        go.performClick();
        BackendRule.until(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(WebActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        LoginUser user = new UserSession(login).getLoginUser();
        assertEquals("teacher", user.getUsername());
        assertEquals("teacher123", user.getPassword());
        assertTrue(user.islogin());
        assertEquals(cookie, user.getJsessionid());
        // 200 proves the cookie the app kept is signed in on the server, not only in local
        // preferences.
        assertEquals("the saved session is signed in", 200, loginUserStatus(cookie));

        // A password with form characters (& + %) reaches the backend as typed.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) second.findViewById(R.id.login_username_ed)).setText("teacher2");
        ((EditText) second.findViewById(R.id.login_password_ed)).setText("Li&Wang+50%");
        // The fresh activity shows no code row, so name and password alone go out; reaching the
        // portal means the backend matched the password exactly as typed.
        second.findViewById(R.id.login_login_bt).performClick();
        BackendRule.until(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(WebActivity.class.getName(), next(second).getComponent().getClassName());
    }

    @Test
    public void studentIsRefusedOnBothPostsAndEntersPortalUnsigned() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.login_password_ed);
        View go = login.findViewById(R.id.login_login_bt);
        ((EditText) login.findViewById(R.id.login_username_ed)).setText("student");
        password.setText("student123");
        go.performClick();
        // The first refusal answers the post without a code.
        BackendRule.until(() -> "要先申请成为老师才能开课哦".equals(ShadowToast.getTextOfLatestToast()));

        password.setText("nope");
        go.performClick();
        ImageView codeImage = login.findViewById(R.id.login_verifycode_iv);
        // A wrong password brings up the code image, so the next attempt is the post that carries
        // a code.
        BackendRule.until(() -> codeImage.getDrawable() != null);
        password.setText("student123");
        ((EditText) login.findViewById(R.id.login_verifycode_ed))
                .setText(backend.server.verificationCode((String) field(login, "cookie")));
        go.performClick();
        // The second refusal answers the post with a valid code: the student account is refused on
        // both.
        BackendRule.until(() -> "该用户无权限登录。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(new UserSession(login).isLogin());

        // The student entry opens the portal without writing any session.
        login.findViewById(R.id.login_student).performClick();
        assertEquals(WebActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(new UserSession(login).isLogin());
    }

    // ---------------------------------------------------------------- home screen

    @Test
    public void homeShowsTheUserAndOpensLessonsAndLive() throws Exception {
        // A stored session keeps HomeActivity from redirecting to sign-in.
        signInTeacher();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull("signed in: no sign-in screen", shadowOf(home).peekNextStartedActivity());
        TextView name = home.findViewById(R.id.home_user_name_tv);
        // The display name arrives from a background request, so the test waits for it.
        BackendRule.until(() -> "王建国".equals(name.getText().toString()));
        SimpleDraweeView avatar = home.findViewById(R.id.fragment_home_head_circleImageView);
        // The avatar path from the user record is loaded against the backend origin.
        assertEquals(backend.server.origin() + "/files/avatar/10001.png",
                avatar.getController().getImageRequest().getSourceUri().toString());

        home.findViewById(R.id.home_mylesson_ll).performClick();
        // My lessons opens MainActivity at once, with no request in between.
        assertEquals(MainActivity.class.getName(), next(home).getComponent().getClassName());

        // The next tap follows within 800 ms of the last, so the click time is reset again.
        spaceClicks();
        home.findViewById(R.id.home_live_ll).performClick();
        // The live entry fetches the course list first, so the intent appears only after that
        // request.
        BackendRule.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent push = next(home);
        assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
        Lesson lesson = (Lesson) push.getExtras().getSerializable("classroom");
        // The started intent carries the lesson under "classroom" with its ready live segment id.
        assertEquals("2001", lesson.getReadyLiveSegmentId());
        assertEquals("1001", lesson.getId());
        ActivityController<PushActivity> live = Robolectric.buildActivity(PushActivity.class, push).setup();
        try {
            LiveJobsTest.untilLive(live.get());
            assertFalse("the room stays open", live.get().isFinishing());
        } finally {
            // Torn down in finally so the push activity and the messaging login never leak into
            // later tests, even when an assertion fails.
            live.pause().stop().destroy();
            TIMManager.getInstance().logout();
        }

        // A course list that is not JSON (an error page, say) starts nothing.
        backend.answerWithAPicture();
        spaceClicks();
        home.findViewById(R.id.home_live_ll).performClick();
        // settle lets pending work finish before checking that nothing was started.
        BackendRule.settle();
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void tabsCreateMineClearCacheAndSignOut() throws Exception {
        // Mounted storage makes the external storage directory usable by the cache code.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = new File(Environment.getExternalStorageDirectory(), "cache");
        write(new File(cache, "img/a.jpg"), 1024);
        // Two 1024-byte files, one in the external cache and one in the session's picture
        // directory, add up to 2048 bytes, shown as "2.00KB" below.
        write(new File(UserSession.getStorageDir(), "picture/b.jpg"), 1024);
        // The returned cookie is checked against the backend after sign-out.
        String cookie = signInTeacher();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tablayout);

        tabs.getTabAt(1).select();
        // Idling runs the posted work that starts the create screen and moves the selection back
        // to the first tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CreateCourseActivity.class.getName(), next(home).getComponent().getClassName());
        assertEquals("the create tab gives the selection back", 0, tabs.getSelectedTabPosition());

        tabs.getTabAt(2).select();
        // The mine tab pages the pager to item 2, where version, cache size and exit live.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.home_viewpager)).getCurrentItem());
        assertEquals("1.0", ((TextView) home.findViewById(R.id.fragment_version_tv)).getText().toString());
        TextView size = home.findViewById(R.id.ache_size);
        assertEquals("2.00KB", size.getText().toString());

        home.findViewById(R.id.clean_ache).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Only the positive button deletes; the dialog alone removes nothing.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cache.exists());
        assertFalse(new File(UserSession.getStorageDir(), "picture").exists());
        // An empty cache reads "0.0B", a different format from the kilobyte value.
        assertEquals("0.0B", size.getText().toString());

        home.findViewById(R.id.fragment_mine_exit_tv).performClick();
        // The local session is cleared at once, while the server-side sign-out runs in the
        // background, hence the wait for 403 below.
        assertFalse(new UserSession(home).isLogin());
        assertTrue(home.isFinishing());
        Intent login = next(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        BackendRule.until(() -> loginUserStatus(cookie) == 403);
        // The sign-in screen is built from the exit intent, and the kept name fills the field.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("the name is kept for the next sign-in", "teacher",
                ((EditText) again.findViewById(R.id.login_username_ed)).getText().toString());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void sessionStoreKeepsCredentialsEncodedAndReadsEmptyStoreAsSignedOut() {
        app.getApplicationInfo().targetSdkVersion = 24; // API 24+ refuses a world-readable prefs file
        // An empty store reads as a user with no name and not signed in.
        LoginUser none = new UserSession(app).getLoginUser();
        assertNull(none.getUsername());
        assertFalse(none.islogin());

        // Non-ASCII letters, spaces, colons and semicolons check that the encoding round-trips
        // every character.
        new UserSession(app).saveLogin("王老师", "pä ss:1", "JSESSIONID=x; Path=/", "1");
        String stored = app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null);
        assertNotNull(stored);
        assertNotEquals("not kept in clear", "王老师", stored);
        LoginUser back = new UserSession(app).getLoginUser();
        assertEquals("王老师", back.getUsername());
        assertEquals("pä ss:1", back.getPassword());
        assertEquals("JSESSIONID=x; Path=/", back.getJsessionid());

        // logout clears only the signed-in flag; the name stays for the next sign-in.
        new UserSession(app).logout();
        assertFalse(new UserSession(app).isLogin());
        assertEquals("logout keeps the name", "王老师", new UserSession(app).getLoginUser().getUsername());
    }

    @Test
    public void httpUtilSendsToTheSetOriginKeepingPathAndQuery() throws Exception {
        // Placeholder host, https: the setting sends it to the backend with path and query intact.
        String[] answer = call(null, "https://www.nowhere.example/app/portal/course/publish/live/getById?courseId=1001&x=1");
        // A 403 answer still comes through onSuccess, not onFailure, with the backend's body.
        assertEquals("403 code and body for a call without a session", "403", answer[0]);
        assertEquals("未登录，请先登录", answer[1]);

        String cookie = signInTeacher();
        answer = call(cookie, "http://api.edu-live.example/app/portal/course/publish/live/getById?courseId=1001");
        // With a session the callback code is 1 and the body is the backend's JSON envelope.
        assertEquals("1", answer[0]);
        JSONObject body = new JSONObject(answer[1]);
        assertEquals(0, body.getInt("errorCode"));
        assertEquals("1001", body.getJSONObject("data").getString("id"));

        // Unset: the URL goes out as written.
        System.clearProperty(HttpUtil.SERVER_PROPERTY);
        // With the property cleared the test must give the backend origin itself.
        answer = call(cookie, backend.server.origin() + "/app/portal/about/get_service_phone");
        assertEquals("1", answer[0]);
    }

    // ---------------------------------------------------------------- helpers

    /** One HttpUtil.get; gives {code or "failure", body}. */
    private static String[] call(String session, String url) throws Exception {
        // An AtomicReference makes the array set in either callback visible to the polling loop
        // below.
        AtomicReference<String[]> answer = new AtomicReference<>();
        HttpUtil.get(session, url, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(int code, String content) {
                answer.set(new String[]{String.valueOf(code), content});
            }

            @Override
            public void onFailure(Exception e) {
                answer.set(new String[]{"failure", String.valueOf(e)});
            }
        });
        BackendRule.until(() -> answer.get() != null);
        // Whichever callback fired first is returned; until keeps polling while neither has.
        return answer.get();
    }

    /** HTTP status of getLoginUser for a cookie, asked of the backend directly. */
    private int loginUserStatus(String cookie) throws IOException {
        // A plain connection bypasses HttpUtil and the app's stored state, so the result reflects
        // only the server.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.server.origin()
                + "/app/portal/mycenter/getLoginUser").openConnection();
        c.setRequestProperty("Cookie", cookie);
        // getResponseCode returns 403 instead of throwing, so a signed-out cookie reads as a
        // status.
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }

    public static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent from the queue, unlike the peek used in the
        // waits, so each call sees the following start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    /** CommonUtil.isFastClick ignores a click within 800 ms of the last one; forget the last one. */
    public static void spaceClicks() {
        try {
            Field last = CommonUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Half of Long.MIN_VALUE keeps the gap positive: now minus about -4.6e18 is about
            // 4.6e18, still under Long.MAX_VALUE, whereas Long.MIN_VALUE itself would overflow to
            // a negative gap.
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test instead of silently letting clicks be
            // dropped.
            throw new AssertionError(e);
        }
    }

    static void write(File f, int bytes) throws IOException {
        // The || short-circuits, so mkdirs runs only when the parent is missing, and a failed
        // mkdirs fails the test.
        assertTrue(f.getParentFile().isDirectory() || f.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only the size matters to the cache tally, so the bytes are all zero.
            out.write(new byte[bytes]);
        }
    }
}
