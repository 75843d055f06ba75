/*
 * Runs the login screen: the login button reads the username and password and calls doLogin, which
 * posts them through HttpUtil. Its callbacks forward the outcome to handler, which dismisses the
 * wait popup and passes the body to handleLoginResponse on the UI thread. The cookie field
 * switches the flow into a verification-code mode: once the server answers errorCode "1", the
 * cookie is kept, a code image is loaded with it, and later attempts send the code and the cookie.
 * A successful login with userType "2" saves the session through UserSession and opens
 * WebActivity.
 */
package com.zenvavio.shixunlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.play.WebActivity;
import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.UserSession;
import com.zenvavio.shixunlive.util.WeChatHelper;
import com.zenvavio.shixunlive.entity.LoginUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText usernameEdit, passwordEdit, verifyCodeEdit;

	/**
	 * Captured from the edit texts at click time and kept so that handleLoginResponse can save the
	 * same credentials after the asynchronous reply arrives.
	 */
	private String loginName, password, verifyCode;
	private ImageView verifyCodeImage;
	private LinearLayout verifyCodeLayout;
	/**
	 * Null or empty until a response with errorCode "1" supplies one. Its presence decides both
	 * which request doLogin sends and which response shape handleLoginResponse expects.
	 */
	private String cookie;
	private PopupWindow waitPopup;
	private View waitView;

	private Button loginButton;
	/**
	 * Cleared just before a request is posted and set again in every callback, so that repeated
	 * taps on the login button send no second request while one is pending.
	 */
	boolean loginEnabled = true;



	/**
	 * A null token means no view had focus, so there is no window to hide the input method from.
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Parses the login reply in one of two shapes chosen by cookie. Without a cookie, the body is
	 * a JSON array whose element 0 carries errorCode, msg and data, and whose element 1 carries
	 * the Cookie. With a cookie, the body is a single object carrying the same three keys. Parse
	 * errors are only logged, so a malformed reply leaves the screen unchanged.
	 */
	private void handleLoginResponse(String str) {
		if (cookie == null || cookie.isEmpty()) {
			try {
				JSONArray jsonArray = new JSONArray(str);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				String ecode = jsonObject.optString("errorCode");
				String msg = jsonObject.optString("msg");
				String datastr = jsonObject.optString("data");
				// errorCode "0" is success. The account is let through only when data's userType
				// is "2"; any other type gets a toast and stays on this screen.
				if (ecode.equals("0")) {
					JSONObject jsonData = new JSONObject(datastr);

					String usertype = jsonData.optString("userType");
					if (usertype.equals("2")) {



						// Takes the session cookie from the second array element and saves it with
						// the credentials and the current time in milliseconds, so that
						// WebActivity can use the stored login.
						String cook = jsonArray.getJSONObject(1).optString(
								"Cookie");

						new UserSession(this).saveLogin(loginName, password,
								cook, System.currentTimeMillis() + "");

						Intent mintent = new Intent(LoginActivity.this,
								WebActivity.class);
						startActivity(mintent);
						finish();

					} else {
						Toast.makeText(LoginActivity.this, "要先申请成为老师才能开课哦", Toast.LENGTH_LONG)
								.show();
					}
				} else if (ecode.equals("1")) {

					// errorCode "1" asks for a verification code. Storing the cookie here is what
					// makes the next doLogin send the code, and the image request must use this
					// same cookie.
					cookie = jsonArray.getJSONObject(1).optString("Cookie");
					verifyCodeLayout.setVisibility(View.VISIBLE);

					refreshVerifyCode();
					Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// In verification mode the reply is a plain object rather than an array. The
				// cookie already held is the one saved on success, and errorCode "1" only reloads
				// the code image.
				JSONObject jsonObject = new JSONObject(str);
				String ecode = jsonObject.optString("errorCode");
				String msg = jsonObject.optString("msg");
				String datastr = jsonObject.optString("data");
				if (ecode.equals("0")) {
					JSONObject jsonData = new JSONObject(datastr);

					String usertype = jsonData.optString("userType");
					if (usertype.equals("2")) {

						new UserSession(this).saveLogin(loginName, password,
								cookie, System.currentTimeMillis() + "");

						Intent mintent = new Intent(LoginActivity.this,
								WebActivity.class);
						startActivity(mintent);
						finish();

					} else {
						Toast.makeText(LoginActivity.this, "该用户无权限登录。", Toast.LENGTH_SHORT).show();
					}
				} else if (ecode.equals("1")) {
					refreshVerifyCode();
					Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Built as a field, so it is bound to the looper of the thread that creates the activity, the
	 * main thread. Message 0x01 carries a body to parse and 0x02 carries text to toast, which
	 * keeps UI work off whatever thread HttpUtil calls back on.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0x01:
					if (waitPopup != null && waitPopup.isShowing()) {
						waitPopup.dismiss();
					}
					handleLoginResponse(msg.obj.toString());
					break;
				case 0x02:
					Toast.makeText(LoginActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT)
							.show();
					break;
			}
			return true;
		}
	});

	/**
	 * Returns true only when the view is an EditText and the touch lies outside its on-screen
	 * rectangle. The strict comparisons mean a touch exactly on an edge counts as outside. A null
	 * or non-EditText view gives false, which is what lets dispatchTouchEvent call getWindowToken
	 * without a null check.
	 */
	private boolean isOutsideEditText(View view, MotionEvent ev) {
		if (view != null && view instanceof EditText) {
			int[] location = new int[] { 0, 0 };
			view.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {

				return false;
			} else {

				return true;
			}
		}
		return false;

	};

	private void initViews() {
		loginButton = (Button) findViewById(R.id.login_login_bt);

		// The listener reads usernameEdit and passwordEdit only when tapped, so assigning those
		// fields further down this method is still in time.
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (loginEnabled) {
					loginName = usernameEdit.getText().toString();
					password = passwordEdit.getText().toString();
					if (loginName == null || loginName.isEmpty()
							|| password.isEmpty()) {
						Toast.makeText(LoginActivity.this, "账号或者密码为空",
								Toast.LENGTH_SHORT).show();
					} else {
						doLogin();
					}
				}

			}
		});




		findViewById(R.id.login_wexin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeChatHelper.sendAuthRequest(LoginActivity.this);
			}
		});


		passwordEdit = (EditText) findViewById(R.id.login_password_ed);
		usernameEdit = (EditText) findViewById(R.id.login_username_ed);
		verifyCodeEdit = (EditText) findViewById(R.id.login_verifycode_ed);
		verifyCodeImage = (ImageView) findViewById(R.id.login_verifycode_iv);
		verifyCodeLayout = (LinearLayout) findViewById(R.id.login_verifycode_ll);

		verifyCodeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshVerifyCode();
			}
		});

		// Prefills the username from the last saved login. The password is never restored.
		LoginUser loginUser = new UserSession(this).getLoginUser();

		if (loginUser.getUsername() != null
				&& !loginUser.getUsername().isEmpty()) {
			usernameEdit.setText(loginUser.getUsername());
		}

		// Opens WebActivity without logging in and saves nothing to UserSession.
		findViewById(R.id.login_student).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, WebActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Sends one of two requests. Once a cookie is held, a non-empty verification code is required
	 * and is posted with the cookie. Otherwise only the name, password and app version are posted
	 * without a cookie. Either way, the result reaches handleLoginResponse only through handler.
	 */
	private void doLogin() {
		if (cookie != null && !cookie.isEmpty()) {
			verifyCode = verifyCodeEdit.getText().toString();
			if (verifyCode.isEmpty()) {
				Toast.makeText(LoginActivity.this, "验证码为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				loginEnabled = false;
				// Each value is percent-encoded with Uri.encode, so characters such as & or = in a
				// password cannot break the form body.
				String params = "loginName="
						+ Uri.encode(loginName)
						+ "&password="
						+ Uri.encode(password)
						+ "&verificationCode="
						+ Uri.encode(verifyCode)
						+ "&version="
						+ CommonUtil.getVersionName(this);

				HttpUtil.post(cookie,
						"https://api.live-lessons.example/live/login/portal/login", params,
						new HttpUtil.HttpCallback() {

							@Override
							public void onSuccess(int code, String source) {

								loginEnabled = true;


								// Only HTTP callback code 1 is treated as a parsable reply. Any
								// other code shows the raw source text as a toast.
								if (code == 1) {

									Message message = new Message();
									message.what = 0x01;
									message.obj = source;
									handler.sendMessage(message);

								} else {

									Message message = new Message();
									message.what = 0x02;
									message.obj = source;
									handler.sendMessage(message);
								}

							}

							@Override
							public void onFailure(Exception e) {

								loginEnabled = true;
								if (waitPopup!=null&&waitPopup.isShowing()){
									waitPopup.dismiss();
								}
								Message message = new Message();
								message.what = 0x02;
								message.obj = "当前网络不可用，请重试";
								handler.sendMessage(message);
								e.printStackTrace();
							}
						});
			}
		} else {
			String params = "loginName="
					+ Uri.encode(loginName)
					+ "&password="
					+ Uri.encode(password)
					+ "&version="
					+ CommonUtil.getVersionName(this);
			loginEnabled = false;

			// This is the first-attempt request. Its reply is the array form that
			// handleLoginResponse reads when cookie is empty.
			HttpUtil.post("https://api.live-lessons.example/live/login/portal/login",
					params, new HttpUtil.HttpCallback() {

						@Override
						public void onSuccess(int code, String source) {

							loginEnabled = true;

							if (code == 1) {

								Message message = new Message();
								message.what = 0x01;
								message.obj = source;
								handler.sendMessage(message);
							} else {

								Message message = new Message();
								message.what = 0x02;
								message.obj = source;
								handler.sendMessage(message);
							}

						}

						@Override
						public void onFailure(Exception e) {

							loginEnabled = true;
							CommonUtil.sendMessage(handler, "当前网络不可用，请重试",
									0, 0, 0x02);
						}
					});
		}
	}

	/**
	 * Sends the stored cookie with the image request, the same cookie that the verification-code
	 * login later posts. A tap on the image calls this again for a fresh code.
	 */
	public void refreshVerifyCode() {
		HttpUtil.loadImage(
				cookie,
				this,
				0,
				"https://api.live-lessons.example/live/base/verification_code/get_image",
				verifyCodeImage);

	}

	/**
	 * Inflates a new spinner view and popup on every call. The dismiss listener restores full
	 * window opacity, undoing the 0.7 dimming set by showwaitview.
	 */
	public void initWaitPopup() {
		waitView = getLayoutInflater().inflate(R.layout.window_wait, null);
		ImageView imageView = (ImageView) waitView
				.findViewById(R.id.window_wait_iv);
		final Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.circle);
		imageView.startAnimation(operatingAnim);
		waitPopup = new PopupWindow(waitView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		waitPopup.setAnimationStyle(R.style.AnimationFade);
		waitPopup.setBackgroundDrawable(new BitmapDrawable());
		waitPopup.setFocusable(true);
		waitPopup.setOutsideTouchable(true);
		waitPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 设置popupWindow消失时屏幕透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);

			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so the keyboard hides once per gesture when a touch starts
		// outside the focused EditText.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		// The event is always passed on, so hiding the keyboard never swallows the touch.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there depends on it.
		setContentView(R.layout.activity_login);
		initViews();
	}

	/**
	 * Builds a new popup, centres it over the given view and dims the window to 0.7 alpha until
	 * the popup is dismissed.
	 */
	public void showwaitview(View v) {
		initWaitPopup();
		waitPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
	}

}
