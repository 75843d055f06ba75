/*
 * Shows the portal's mobile site in one WebView and links its page scripts to native screens,
 * WeChat login and pay, and sharing, through a bridge object that pages call as "contact".
 * initViews wipes the WebView's cache and cookies, applies the settings, installs the page and
 * progress clients, and then loads the home page. Bridge methods are called by WebView off the
 * main thread, so every UI action they start is posted with runOnUiThread. Results go back to the
 * page as javascript: URLs: the login code when the login page is shown, and the order id when
 * onResume finds a pay-success flag. The back key and the return button move through web history
 * first and fall back to a two-press exit.
 */
package com.zenvavio.shixunlive.activity.play;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.activity.createlesson.CreateCourseActivity;
import com.zenvavio.shixunlive.activity.live.MainActivity;
import com.zenvavio.shixunlive.entity.AppsdkPayConfig;
import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.util.JsonUtil;
import com.zenvavio.shixunlive.util.PermissionUtil;
import com.zenvavio.shixunlive.util.SharedPrefs;
import com.zenvavio.shixunlive.util.WeChatHelper;
import com.zenvavio.shixunlive.view.SharePopup;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

    /**
     * Assigned in initViews, which onCreate calls before any page loads; the bridge, the clients
     * and the key handling all use this one instance.
     */
    WebView webView;

    /****
     * 门户站点，只有它的页面在带有 contact 接口的 WebView 中打开
     ****/
    private static final String PORTAL = "https://www.course-platform.example/";

    /****
     * 网页加载时刷新板
     ****/
    private SwipeRefreshLayout refreshLayout;

    /****
     * sessionid
     ****/
    private String cookie;

    /****
     * 支付时，订单的id
     ****/
    private String orderId;

    /****
     * 用户是否第一次点击退出
     ****/
    boolean exitPending = false;

    /****
     * 自动登录请求状态
     ****/
    private boolean autoLoginPending = true;

    /**
     * 消息处理器
     */
    Handler messageHandler = new Handler(new Handler.Callback() {

        // Only what == 2 is handled, by showing msg.obj as a short toast. Returning false lets the
        // Handler's own handleMessage run as well.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Toast.makeText(WebActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /****
     * 在UI线程中跳转到指定activity
     * @param clazz
     ****/
    private void launchActivity(final Class<?> clazz) {
        // Bridge methods reach here on a WebView thread, so the Intent is started from the main
        // thread instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WebActivity.this, clazz);
                startActivity(intent);
            }
        });
    }

    /****
     * 把微信登录的code传给页面的nativeCallJSWXLogin
     * @param code
     ****/
    private void sendWxLoginResult(String code) {
        // The code goes inside a single-quoted string literal, so the page's nativeCallJSWXLogin
        // receives it as one text argument.
        webView.loadUrl("javascript:nativeCallJSWXLogin('" + code + "')");
    }

    /****
     * 发起支付请求：
     * 1、读取订单id；
     * 2、读取appsdk支付配置
     * @param data 来自js的数据
     ****/
    private void handlePay(String data) {
        // 防止快速点击
        if (CommonUtil.isFastClick()) {
            // A second call that comes right after the first returns quietly here, so two quick
            // taps start pay only once.
            return;
        }
        try {
            // 解析数据,提取订单id和支付配置
            JSONObject jsonObject = new JSONObject(data);
            // optString gives "" when the key is absent. The id is kept in the field because the
            // pay result arrives later, through onResume and notifyPaySucceed.
            orderId = jsonObject.optString("orderId");
            final AppsdkPayConfig config = JsonUtil.fromJson(jsonObject.optJSONObject("appsdkPayConfig"), AppsdkPayConfig.class);
            // 调起支付
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 发起微信支付
                    WeChatHelper.pay(WebActivity.this, config);
                }
            });
        } catch (JSONException e) {
            // If the JSON is malformed, the error is only logged: no pay starts and orderId keeps
            // its earlier value, because the assignment comes after the parse.
            e.printStackTrace();
        }
    }

    /****
     * 清除cookie
     ****/
    private void clearCookies() {
        CookieSyncManager.createInstance(this);
        // This removes every cookie in the app's WebView cookie store, so the first page starts
        // without any earlier session.
        CookieManager.getInstance().removeAllCookie();
    }

    /****
     * 支付成功，通知网页
     ****/
    private void notifyPaySucceed() {
        System.out.println("======================= nativeCallJSPaySucceed =====================");
        // The order id is the one saved by the last handlePay in this activity instance. onResume
        // calls this once per pay-success flag.
        webView.loadUrl("javascript:nativeCallJSPaySucceed('" + orderId + "')");
    }

    /***
     * 读取微信登录的code，并发送给网页处理
     **/
    private void consumeMmCode() {
        // An Intent extra "code" takes priority over the stored "mmcode". Both are cleared before
        // sending, so each code reaches the page at most once.
        if (getIntent() != null) {
            String code = getIntent().getStringExtra("code");
            // 如果没有传递Code进来，则尝试从SharePrefs中获取
            if (code == null || code.isEmpty()) {
                code = SharedPrefs.getString(this, "mmcode", "");
            }
            if (code == null || code.isEmpty()) {
                return;
            }
            // 清除该code，以便于下次登陆
            SharedPrefs.putString(this, "mmcode", "");
            // The extra is removed from the kept Intent; otherwise a later onResume on the login
            // page would send the same code again.
            getIntent().removeExtra("code");
            // 把code发送给网页
            sendWxLoginResult(code);
        }
    }

    /***
     * 清除数据
     **/
    private void clearWebData() {
        // clearCache(true) deletes the disk cache too, not only the in-memory one.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();
        webView.clearMatches();
    }

    /****
     * 处理按键点击事件:
     * 1、第一次点击退出按键，显示提示退出程序；
     * 2、第二次点击退出按键，直接退出程序；
     *****/
    private void handleBackPress() {
        // The first press arms exitPending and shows a toast, and a timer thread disarms it after
        // 3 s. For example, presses at 0 s and 2 s exit the app, while presses at 0 s and 4 s only
        // show the toast twice.
        if (exitPending) {
            finish();
            // Closing the activity alone would leave the process running; this ends the process as
            // well.
            System.exit(0);
        } else {
            Toast.makeText(WebActivity.this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
            exitPending = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        exitPending = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * js调用本地方法的适配器
     */
    private class NativeBridge {

        /****
         * 发起点播课支付请求
         * @param data json数据
         *****/
        @JavascriptInterface
        public void jsCallNativeVodPay(String data) {
            // Both pay entry points share handlePay, so on-demand and live purchases parse the
            // same JSON shape and use the same WeChat pay flow.
            handlePay(data);
        }

        /****
         * 跳转到我的课程
         *****/
        @JavascriptInterface
        public void jsCallNativeMyCourses() {
            // 防止快速点击
            if (CommonUtil.isFastClick()) {
                return;
            }
            // This variant only opens the screen. The overload that takes data also stores the
            // session id first.
            launchActivity(MainActivity.class);
        }

        /****
         * 跳转到发布课程
         *****/
        @JavascriptInterface
        public void jsCallNativeCoursesLive() {
            // 防止快速点击
            if (CommonUtil.isFastClick()) {
                return;
            }
            launchActivity(CreateCourseActivity.class);
        }

        /****
         * 发起支付请求
         * @param data json数据
         * 1、订单id；
         * 2、appsdk支付配置
         ****/
        @JavascriptInterface
        public void jsCallNativeLivePay(String data) {
            handlePay(data);
        }

        /****
         * 跳转到播放页面
         * @param data json数据
         ****/
        @JavascriptInterface
        public void jsCallNativePlay(String data) {
            // 防止快速点击
            if (CommonUtil.isFastClick()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing key gives "", and PlayActivity still receives both extras.
                final String courseId = jsonObject.optString("courseId");
                final String segmentId = jsonObject.optString("segmentId");
                String jesessionId = jsonObject.optString("jesessionId");
                // The page sends the key spelled "jesessionId", but it is stored under
                // "jsessionid", the key that shouldInterceptRequest also writes, so whichever
                // writes last wins.
                SharedPrefs.putString(WebActivity.this, "jsessionid", jesessionId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WebActivity.this, PlayActivity.class);
                        intent.putExtra("segmentId", segmentId);
                        intent.putExtra("courseId", courseId);
                        startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /****
         * 跳转到我的课程，并且保存sessionid
         * @param data
         ****/
        @JavascriptInterface
        public void jsCallNativeMyCourses(String data) {
            // 防止快速点击
            if (CommonUtil.isFastClick()) {
                return;
            }
            // 把sessionid写到SharedPrefs中
            SharedPrefs.putString(WebActivity.this, "jsessionid", data);
            launchActivity(MainActivity.class);
        }

        /****
         * 跳转到发布课程，并且保存sessionid
         * @param data
         ****/
        @JavascriptInterface
        public void jsCallNativeCoursesLive(String data) {
            // 防止快速点击
            if (CommonUtil.isFastClick()) {
                return;
            }
            // 把sessionid写到SharedPrefs中
            SharedPrefs.putString(WebActivity.this, "jsessionid", data);
            launchActivity(CreateCourseActivity.class);
        }

        /****
         * 清除WebView的缓存、历史和表单数据
         *****/
        @JavascriptInterface
        public void jsCallNativeClearWebView() {
            // clearWebData calls WebView methods, which must run on the main thread, so it is
            // posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearWebData();
                }
            });
        }


        /****
         * 微信登录
         ****/
        @JavascriptInterface
        public void jsCallNativeWXLogin() {
            // 防止快速点击
            if (CommonUtil.isFastClick()) {
                return;
            }
            // 调起微信登陆
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The login result is not returned here; it comes back later as a code that
                    // consumeMmCode reads from the Intent or from "mmcode".
                    WeChatHelper.sendAuthRequest(WebActivity.this);
                }
            });
        }

        /****
         * 发送优惠券
         *****/
        @JavascriptInterface
        public void jsCallNativeSendCoupon(String data) {
            System.out.println("data = " + data);
            try {
                // Missing title, url or description become "", and the share panel still opens
                // with those empty values.
                JSONObject jsonObject = new JSONObject(data);
                final String title = jsonObject.optString("title");
                final String url = jsonObject.optString("url");
                final String description = jsonObject.optString("description");
                // 分享优惠券
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 实例化分享面板，分享优惠券
                        SharePopup popup = new SharePopup(WebActivity.this, title, url, description);
                        // 开启分享面板
                        popup.toggle(webView);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters: findViewById needs the layout that onCreate set, and data and cookies are
     * wiped before the first loadUrl so no earlier user's session carries over.
     */
    @Override
    protected void initViews() {
        // 初始化父类
        super.initViews();
        // 设置更多菜单事件监听
        setMoreListener(new MenuItemListener() {
            @Override
            public void onMenuItemClick(int position) {
                switch (position) {
                    // Position 0 shares the current page, using its title both as the heading and
                    // as the description.
                    case 0:
                        // 分享面板
                        SharePopup popup = new SharePopup(WebActivity.this, webView.getTitle(), webView.getUrl(), webView.getTitle());
                        // 开启分享面板
                        popup.toggle(webView);
                        break;
                }
            }
        });
        //  设置刷新控件的监听事件
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.web_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 更新界面
                webView.reload();
            }
        });
        // 获取WebView
        webView = (WebView) findViewById(R.id.web_webview);

        // 清除数据,防止多人登录使用同一个手机使用了上一个人的数据
        clearWebData();

        // 清除cookie数据
        clearCookies();

        CrashReport.setJavascriptMonitor(webView, true);
        // 设置一些配置
        WebSettings webSettings = webView.getSettings();
        // Pages always come from the network, even though app cache and DOM storage are still
        // enabled below.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭webview中缓存
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过js打开新窗口
        webSettings.setJavaScriptEnabled(true); // 允许javascript运行
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 使页面适应WebView大小
        webSettings.setAppCacheEnabled(true); // 开启app缓存
        webSettings.setDomStorageEnabled(true);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);

        // 添加js适配器
        webView.addJavascriptInterface(new NativeBridge(), "contact");
        // 设置web客户端
        webView.setWebViewClient(new WebViewClient() {
            // Runs after every page load. The login and home pages hide the return button, and
            // every other page wires it to backListener. autoLoginPending limits the code hand-off
            // to the first login page after each resume.
            @Override
            public void onPageFinished(WebView view, String url) {
                setTitleText(view.getTitle());
                // 如果是登录界面以及首页，则不设置返回按键
                if (url.contains("login/login.html") || url.contains("html/home/index.html")) {
                    // 首页无须返回
                    hideReturnButton();
                } else {
                    // 其他界面，如果webview能够返回，则返回上一页面
                    setReturnListener(backListener);
                }
                // 如果是第一次加载登录页面，则读取SharePrefs中的Code
                if (autoLoginPending && (url.contains("login/login.html"))) {
                    // The flag is cleared before the hand-off, so a reload of the login page does
                    // not send the code a second time.
                    autoLoginPending = false;
                    // 发起登陆请求
                    consumeMmCode();
                }
                super.onPageFinished(view, url);
            }

            // Runs for every resource request on API 21 and above, off the main thread. Whenever
            // cookies exist for the request URL, the whole cookie string is saved as "jsessionid",
            // so native screens use the newest session. Returning super leaves loading unchanged.
            @Override
            @TargetApi(21)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                CookieManager cookieManager = CookieManager.getInstance();
                String CookieStr = cookieManager.getCookie(request.getUrl().toString());
                if (CookieStr != null && !CookieStr.isEmpty()) {
                    cookie = cookieManager.getCookie(request.getUrl().toString());
                    SharedPrefs.putString(WebActivity.this, "jsessionid", cookie);
                }
                return super.shouldInterceptRequest(view, request);
            }

            // Returning true means the app handled the URL itself; false lets the WebView load it.
            // The invite check comes before the portal check, so invite links from any host are
            // shared instead of opened.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                if (url.contains("/sendInviteGuests")) {
                    // 邀请嘉宾
                    System.out.println("-------webview url : " + url);
                    // Example: ".../mobile-site/html/x/sendInviteGuests?courseId=42" gives
                    // courseid "42". The share link is everything up to "mobile-site" plus
                    // "mobile-site/html/me/acceptInviteGuests.html?courseId=42".
                    String courseid = url.substring(url.lastIndexOf('=') + 1);
                    System.out.println("-------courseid = " + courseid);
                    String shareUrl = url.substring(0, url.indexOf("mobile-site")) + "mobile-site/html/me/acceptInviteGuests.html?courseId=" + courseid;
                    // 需要分享
                    SharePopup popup = new SharePopup(WebActivity.this, webView.getTitle(), shareUrl, "邀请嘉宾");
                    // 开启分享面板
                    popup.toggle(webView);
                    // 本地处理分享
                    flag = true;
                } else if (!url.startsWith(PORTAL)) {
                    // 站外页面交给浏览器打开
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    // Only pages that start with PORTAL stay in this WebView with the "contact"
                    // bridge; all other pages go to an external viewer through ACTION_VIEW.
                    flag = true;
                }
                return flag;
            }
        });

        // 设置焦点
        webView.requestFocus();
        // 根据加载进度显示刷新状态
        webView.setWebChromeClient(new WebChromeClient() {
            // Keeps the spinner on below 100 percent and turns it off at 100. The isRefreshing
            // check avoids a set call on every progress step, and it also covers reloads started
            // by pulling down.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress == 100) {
                    refreshLayout.setRefreshing(false);
                } else {
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // 加载首页
        webView.loadUrl(PORTAL + "mobile-site/html/home/index.html");

    }



    /**
     * 后退按键点击事件监听
     */
    private ClickCallback backListener = new ClickCallback() {
        // Unlike the hardware back key, an empty history goes straight to the two-press exit here
        // instead of loading the home page.
        @Override
        public void onClick(View v) {
            // 如果能够后退页面，则退回上一页面
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // 如果不能后退，则处理按键
                handleBackPress();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews because initViews looks up R.id.web_srl and
        // R.id.web_webview.
        super.onCreate(savedInstanceState);
        // 设置内容页面
        setContentView(R.layout.activity_webview);
        // 初始化视图界面
        initViews();
        PermissionUtil.requestPermissions(this, 8);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the login and home pages the back key goes to the two-press exit. Elsewhere it steps
        // back in history, or loads the home page when there is none. Other keys go to the
        // superclass.
        boolean result = false;
        // 处理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String url = webView.getUrl();
            if (url.contains("html/home/index.html") || url.contains("login/login.html")) {
                // 如果首页或者登录界面，则按键点击事件
                handleBackPress();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    webView.loadUrl(PORTAL + "mobile-site/html/home/index.html");
                }
            }
        } else {
            // 处理系统事件
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed on every resume, so the next login page load hands over a code again.
        autoLoginPending = true;
        // 如果支付成功的，则通知网页
        if (SharedPrefs.getBoolean(this, "isPaySucceed", false)) {
            // The flag is removed before notifying, so each pay success is reported to the page
            // once.
            SharedPrefs.remove(this, "isPaySucceed");
            // 通知网页
            notifyPaySucceed();
        }
        if (webView == null) {
            return;
        }
        String url = webView.getUrl();
        // When the login page is already showing, no load will finish, so the code is sent now and
        // the flag is cleared to stop onPageFinished from sending it again.
        if (url.contains("login/login.html")) {
            // 发起自动登陆
            autoLoginPending = false;
            // 自动登陆,把code发送给网页
            consumeMmCode();
        }
    }
}
