// Job tests for the web portal (the site, the `contact` bridge, pay, sharing, back) and the WeChat
// callbacks (sign-in, share and pay answers, TestActivity's fixed pay).
package com.zenvavio.shixunlive.activity.play;

import static com.zenvavio.shixunlive.activity.SignInJobsTest.next;
import static com.zenvavio.shixunlive.activity.SignInJobsTest.spaceClicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.TestActivity;
import com.zenvavio.shixunlive.activity.createlesson.CreateCourseActivity;
import com.zenvavio.shixunlive.activity.live.MainActivity;
import com.zenvavio.shixunlive.wxapi.WXEntryActivity;
import com.zenvavio.shixunlive.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs under Robolectric, so WebActivity, the WeChat entry activities, their WebView, popups and
 * toasts all run on the JVM. Started intents and toasts are read back through shadows, and each
 * test builds its own activities.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    /**
     * The address the portal loads at start. It is also the on-site URL that
     * shouldOverrideUrlLoading must leave alone, and the first history entry. The first test
     * derives the off-site case from it by swapping https for http.
     */
    private static final String HOME = "https://www.course-platform.example/mobile-site/html/home/index.html";
    /**
     * Body passed to jsCallNativeLivePay. Only orderId is checked afterwards: it comes back as
     * 'ord-7' in the nativeCallJSPaySucceed call once the pay answer has arrived and the portal
     * resumes.
     */
    private static final String PAY = "{\"orderId\":\"ord-7\",\"appsdkPayConfig\":{\"packageValue\":\"Sign=WXPay\","
            + "\"sign\":\"S\",\"partnerid\":\"P\",\"prepayid\":\"wx-prepay\",\"nonceStr\":\"n\",\"timestamp\":\"1508235040\"}}";

    /**
     * The app's "config" preferences, read and written by the activities under test; the asserts
     * check the jsessionid, mmcode and isPaySucceed keys there.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Same file name and mode as the activities use, so the asserts see exactly what they
        // stored. Robolectric sets up a fresh application for each test, so keys do not carry over
        // between tests.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Granted before any activity is built, so any permission check the activities make at
        // startup already finds these granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---------------------------------------------------------------- web portal

    @Test
    public void portalLoadsSiteAndBridgeOpensScreens() throws Exception {
        // setup() runs create, start, resume and visible, so the first page load has already been
        // requested when the URL is checked.
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView page = web.findViewById(R.id.web_webview);
        assertEquals(HOME, shadowOf(page).getLastLoadedUrl());
        // The bridge object WebActivity registered with the WebView under the name "contact". The
        // tests call its methods by reflection through js(), as the page would.
        Object contact = shadowOf(page).getJavascriptInterface("contact");

        // The cookie argument is stored under "jsessionid" exactly as given, and MainActivity is
        // started. next() from SignInJobsTest takes the next started intent off the queue.
        js(contact, "jsCallNativeMyCourses", "JSESSIONID=web-1");
        assertEquals(MainActivity.class.getName(), next(web).getComponent().getClassName());
        assertEquals("JSESSIONID=web-1", prefs.getString("jsessionid", null));

        js(contact, "jsCallNativeCoursesLive");
        assertEquals(CreateCourseActivity.class.getName(), next(web).getComponent().getClassName());

        // The session comes from the JSON field spelled jesessionid and replaces the one stored
        // above. courseId and segmentId travel on as string extras.
        js(contact, "jsCallNativePlay", "{\"courseId\":\"1001\",\"segmentId\":\"2001\",\"jesessionId\":\"JSESSIONID=web-2\"}");
        Intent play = next(web);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1001", play.getStringExtra("courseId"));
        assertEquals("2001", play.getStringExtra("segmentId"));
        assertEquals("JSESSIONID=web-2", prefs.getString("jsessionid", null));

        // Pages off the portal's https site open in the browser, away from the bridge.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HOME));
        // Only the scheme differs. The https home page stays in the WebView (false), while the
        // http form is taken by the app, which starts an ACTION_VIEW intent.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, HOME.replace("https:", "http:")));
        assertEquals(Intent.ACTION_VIEW, next(web).getAction());

        // With no WeChat app in the test environment, sign-in stops at a toast. The null peek also
        // shows that every earlier intent was consumed by next().
        js(contact, "jsCallNativeWXLogin");
        assertEquals("没有安装微信或者微信的版本过低不支持微信登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).peekNextStartedActivity());
    }

    @Test
    public void payIsToldOnResumeAndShareClearAndFirstBack() throws Exception {
        // The controller is kept so the same activity can be paused and resumed later, which runs
        // the resume-time pay check.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class).setup();
        WebActivity web = controller.get();
        WebView page = web.findViewById(R.id.web_webview);
        Object contact = shadowOf(page).getJavascriptInterface("contact");

        // Back on the home page: the first press only warns (a second would call System.exit).
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        // exitPending is the flag a second back press would act on. It is read directly because
        // the test shares WebActivity's package.
        assertTrue(web.exitPending);
        assertFalse(web.isFinishing());

        // Coupon sharing opens the share sheet over the page.
        js(contact, "jsCallNativeSendCoupon", "{\"title\":\"券\",\"url\":\"http://www.course-platform.example/c\",\"description\":\"d\"}");
        // getLatestPopupWindow returns the last PopupWindow shown anywhere in the application. The
        // share-session row identifies it as the share sheet.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.getContentView().findViewById(R.id.window_share_session_ll));
        // Dismissed so that, from here on, only the popups opened next are showing.
        sheet.dismiss();

        // Page sharing: the toolbar's "more" menu, its one item opens the share sheet again.
        web.findViewById(R.id.toolbar_more_iv).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A new window, not the share sheet shown again.
        assertTrue(menu != sheet && menu.isShowing());
        ((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        // Choosing the item closes the menu before the share sheet opens.
        assertFalse(menu.isShowing());
        PopupWindow pageSheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pageSheet != menu && pageSheet.isShowing());

        // The user browsed on to a second page; clearing web data drops the page history.
        shadowOf(page).pushEntryToHistory(HOME);
        // Two entries make canGoBack true, so the clearing has history to drop.
        shadowOf(page).pushEntryToHistory("https://www.course-platform.example/mobile-site/html/course/detail.html");
        assertTrue(page.canGoBack());
        // The page calls the bridge on WebView's own thread; the clearing waits for the main thread.
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // WebView calls JavaScript interface methods off the main thread, so the call is made from
        // a plain thread. Any exception is kept and turned into the assertion message instead of
        // being lost with the thread.
        Thread bridge = new Thread(() -> {
            try {
                js(contact, "jsCallNativeClearWebView");
            } catch (Throwable e) {
                failed.set(e);
            }
        });
        bridge.start();
        // join waits only for the bridge method to return, not for work it posted to the main
        // looper.
        bridge.join();
        assertNull(String.valueOf(failed.get()), failed.get());
        // History is still present right after the call, which shows the clearing was posted to
        // the main thread rather than done on the bridge thread.
        assertTrue(page.canGoBack());
        // Running the main looper's queued tasks performs the posted clearing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.canGoBack());

        // Pay goes to WeChat (not installed here: nothing more happens); WeChat's answer comes
        // back through WXPayEntryActivity, and on return the page is told with the order id.
        js(contact, "jsCallNativeLivePay", PAY);
        // WeChat's pay answer is delivered by calling onResp directly; errCode 0 is success.
        WXPayEntryActivity answer = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // Success stores isPaySucceed, as payAnswersAndTestActivityPay checks.
        answer.onResp(paid);
        // Pausing and resuming runs the portal's resume check. It finds the flag, loads
        // nativeCallJSPaySucceed with the orderId from PAY, and removes the flag so later resumes
        // stay quiet.
        controller.pause().resume();
        assertEquals("javascript:nativeCallJSPaySucceed('ord-7')", shadowOf(page).getLastLoadedUrl());
        assertFalse(prefs.contains("isPaySucceed"));
    }

    // ---------------------------------------------------------------- WeChat callbacks

    @Test
    public void signInAnswerReachesPageAndOtherAnswersClose() throws Exception {
        // Built without any WeChat intent. The auth answer is handed to onResp directly, with
        // errCode 0 meaning success.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = 0;
        auth.code = "wx-code-1";
        wx.onResp(auth);
        // The code reaches the portal twice: as the "code" extra on this intent, and under
        // "mmcode" in the preferences. The entry activity then finishes.
        Intent toWeb = next(wx);
        assertEquals(WebActivity.class.getName(), toWeb.getComponent().getClassName());
        assertEquals("wx-code-1", toWeb.getStringExtra("code"));
        assertEquals("wx-code-1", prefs.getString("mmcode", null));
        assertTrue(wx.isFinishing());

        // The portal hands the code to the sign-in page once it has loaded, then forgets it.
        ActivityController<WebActivity> webController = Robolectric.buildActivity(WebActivity.class, toWeb).setup();
        WebView page = webController.get().findViewById(R.id.web_webview);
        String login = "https://www.course-platform.example/mobile-site/html/login/login.html";
        // Finishing the sign-in page hands the code to nativeCallJSWXLogin, then overwrites mmcode
        // with an empty string so the code is not handed on twice.
        shadowOf(page).getWebViewClient().onPageFinished(page, login);
        assertEquals("javascript:nativeCallJSWXLogin('wx-code-1')", shadowOf(page).getLastLoadedUrl());
        assertEquals("", prefs.getString("mmcode", null));
        // A later return to the sign-in page does not hand the used code on again.
        page.loadUrl(login);
        // Reload, pause and resume, then finish the sign-in page again. The last URL stays the
        // page itself, so no second javascript call was made.
        webController.pause().resume();
        shadowOf(page).getWebViewClient().onPageFinished(page, login);
        assertEquals(login, shadowOf(page).getLastLoadedUrl());

        // The count shows that cancelling adds no toast. The latest toast text goes into the
        // message only to explain a failure.
        int toasts = ShadowToast.shownToastCount();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        // -2 is the WeChat SDK's user-cancel code.
        cancelled.errCode = -2;
        assertTrue(answer(WXEntryActivity.class, cancelled).isFinishing());
        assertEquals("cancel: no message " + ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());

        SendAuth.Resp failed = new SendAuth.Resp();
        failed.errCode = -5;
        failed.errStr = "unsupported";
        assertTrue(answer(WXEntryActivity.class, failed).isFinishing());
        // Failures are toasted as errStr followed by errCode in parentheses.
        assertEquals("unsupported(-5)", ShadowToast.getTextOfLatestToast());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        // A share answer with default fields only closes the entry activity.
        Activity share = answer(WXEntryActivity.class, shared);
        assertTrue(share.isFinishing());
        assertNull(shadowOf(share).peekNextStartedActivity());
    }

    @Test
    public void payAnswersAndTestActivityPay() throws Exception {
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        pay.onResp(paid);
        // Pay success sets isPaySucceed, starts the portal and finishes; the portal later reports
        // and clears the flag.
        assertTrue(prefs.getBoolean("isPaySucceed", false));
        assertEquals(WebActivity.class.getName(), next(pay).getComponent().getClassName());
        assertTrue(pay.isFinishing());

        PayResp failed = new PayResp();
        failed.errCode = -1;
        failed.errStr = "pay failed";
        Activity failedPay = answer(WXPayEntryActivity.class, failed);
        assertTrue(failedPay.isFinishing());
        // A failed payment uses the same errStr(errCode) toast as sign-in and starts nothing.
        assertEquals("pay failed(-1)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failedPay).peekNextStartedActivity());

        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertFalse(test.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static <T extends Activity & com.tencent.mm.opensdk.openapi.IWXAPIEventHandler> T answer(
            Class<T> type, com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        // A fresh activity per answer keeps each answer's finishing state and started intents
        // separate. T must be both an Activity and a WeChat event handler so onResp can be called
        // on it.
        T activity = Robolectric.buildActivity(type).setup().get();
        activity.onResp(resp);
        return activity;
    }

    /** Calls a method of the page's JavaScript bridge as the page would, spacing clicks first. */
    private static void js(Object bridge, String name, String... args) throws Exception {
        spaceClicks();
        // Bridge methods take only String parameters, so the lookup signature is args.length
        // copies of String.class. One argument looks up name(String); none looks up the
        // no-argument method.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(name, types);
        // getMethod finds public methods only, but the bridge's own class may not be accessible
        // from this package. setAccessible lets invoke go through either way.
        m.setAccessible(true);
        // The cast passes args as the varargs array itself rather than as a single element. A
        // bridge exception arrives wrapped in InvocationTargetException.
        m.invoke(bridge, (Object[]) args);
    }
}
