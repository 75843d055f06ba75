/*
 * Runs the signed-in home screen: a three-tab pager whose middle tab launches course creation
 * instead of showing a page, a home page with the user's name, avatar and shortcuts, and a mine
 * page with cache size, cache clearing and logout. Every network call goes through HttpUtil, and
 * its callback packs the result into a Message for the handler field. The handler dispatches on
 * msg.what to parse user info, open the first unfinished live lesson, or show errors. The views
 * that replies write into are found during onCreate, before onResume issues the user-info request.
 * Cache size and cache clearing both walk the same two directories.
 */
package com.zenvavio.shixunlive.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.createlesson.CreateCourseActivity;
import com.zenvavio.shixunlive.activity.live.MainActivity;
import com.zenvavio.shixunlive.activity.live.PushActivity;
import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.util.ConfirmDialog;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.PermissionUtil;
import com.zenvavio.shixunlive.util.UserSession;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.entity.MyTime;
import com.zenvavio.shixunlive.entity.User;
import com.zenvavio.shixunlive.view.MyViewPager;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements OnClickListener {

	private TabLayout tabLayout;
	private MyViewPager viewPager;
	private View homeView;
	private View mineView;
	private HomePagerAdapter pagerAdapter;
	/**
	 * Pages in tab order. Index 1 repeats the home view only so the adapter counts three pages,
	 * one per tab; selecting the create tab never shows that page.
	 */
	private List<View> pageViews = new ArrayList<View>();

	private TextView exitText;
	private TextView versionText;
	private TextView cacheSizeText;

	private LinearLayout myLessonLayout;
	private LinearLayout liveLayout;
	private LinearLayout myInviteLayout;
	private LinearLayout messageLayout;
	private LinearLayout questionLayout;

	private SimpleDraweeView headImage; // 头像
	private TextView userNameText; // 用户名

	private UserSession userManager;	// 存储当前用户信息
	private User user;	// 当前用户信息

	/**
	 * Last real tab (0 or 2) the user chose. The create tab reselects it after launching course
	 * creation.
	 */
	private int currentTab = 0;
	int initialTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		//检查申请权限
		PermissionUtil.requestPermissions(this);
		//检查用户登录状态，未登录则自动跳转登录页
		userManager = new UserSession(this);
		// finish() does not end this method, so the request and tab setup below still run before
		// the activity closes.
		if (!userManager.isLogin()) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
			finish();
		}
		HttpUtil.newRequest(this, handler, 0);

		initTabs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requested on every resume rather than once, so the name and avatar are reloaded each
		// time the screen comes back.
		String url = "https://api.edu-live.example/app/portal/mycenter/getLoginUser";
		HttpUtil.get(HttpUtil.newRequest(this, handler, 0), url, new HttpUtil.HttpCallback() {
			@Override
			public void onSuccess(int errorCode, String message) {
				// errorCode 1 here means HttpUtil got a reply. The body's own errorCode is checked
				// later in handleUserInfo, where "0" means success.
				if (errorCode == 1) {
					if (message != null) {
						Message msg = new Message();
						msg.obj = message;
						msg.what = 1;
						msg.arg1 = 1912;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.obj = message;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Exception e) {
				Message msg = new Message();
				msg.obj = "当前网络不可用，请重试";
				msg.what = 2; //请求失败
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; callbacks post Messages here instead of touching views. Returning false lets the
	 * Handler's own handleMessage run too, which does nothing by default.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:	// 请求成功
					if (msg.obj != null) {
						handleUserInfo(msg.obj.toString());
					}
					break;
				case 2181:
					Toast.makeText(HomeActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
					finish();
					startActivity(new Intent(HomeActivity.this, LoginActivity.class));
					break;
				// Errors carry their text in obj. A null obj falls back to a generic network
				// notice.
				case 2: // 请求失败
					if (msg.obj != null) {
						Toast.makeText(HomeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(HomeActivity.this, "网络连接异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2184:
					if (msg.obj != null) {
						handleLessonList(msg.obj.toString());
					}
					break;
				// Logout reply. A body that fails to parse yields errorCode 0 and shows nothing,
				// as does a successful logout; any other code shows the server's msg.
				case 1911:
					if (msg.obj != null) {
						JSONObject body = null;
						try {
							body = new JSONObject(msg.obj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						int errorCode = body != null ? body.optInt("errorCode") : 0;
						String message = body != null ? body.optString("msg") : null;
						if (errorCode != 0) {
							Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}
					break;

				default:
					break;
			}
			return false;
		}
	});

	private void initTabs() {
		tabLayout = (TabLayout) findViewById(R.id.home_tablayout);
		viewPager = (MyViewPager) findViewById(R.id.home_viewpager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		viewPager.setScrollble(false);
		LayoutInflater inflater = getLayoutInflater();
		homeView = inflater.inflate(R.layout.fragment_home, null);
		mineView = inflater.inflate(R.layout.fragment_mine, null);
		pageViews.add(homeView);
		pageViews.add(homeView);
		pageViews.add(mineView);
		pagerAdapter = new HomePagerAdapter(pageViews, tabLayout);
		viewPager.setAdapter(pagerAdapter);
		// setupWithViewPager creates one tab per adapter page, so the three getTabAt calls below
		// rely on pageViews holding three entries. Custom views are set afterwards because setup
		// rebuilds the tabs.
		tabLayout.setupWithViewPager(viewPager);
		final View homeTab = LayoutInflater.from(this).inflate(R.layout.tab_home, null);
		final View createTab = LayoutInflater.from(this).inflate(R.layout.tab_create, null);
		final View myTab = LayoutInflater.from(this).inflate(R.layout.tab_my, null);
		tabLayout.getTabAt(0).setCustomView(homeTab);
		tabLayout.getTabAt(1).setCustomView(createTab);
		tabLayout.getTabAt(2).setCustomView(myTab);
		versionText = (TextView) mineView.findViewById(R.id.fragment_version_tv);
		versionText.setText(CommonUtil.getVersionName(this));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The create tab opens CreateCourseActivity and never keeps the selection. The tab
				// held in currentTab is selected again just after.
				if (tab.getPosition() == 1) { // 点击创建按钮后直接跳转到创建界面
					if (tab.getPosition() == 1) {
						// Posted: TabLayout tells the ViewPager after this listener, so selecting
						// at once would bounce back to tab 1 without end.
						tabLayout.post(new Runnable() {
							@Override
							public void run() {
								tabLayout.getTabAt(currentTab).select();
							}
						});
						Intent intent = new Intent(HomeActivity.this, CreateCourseActivity.class);
						startActivity(intent);
					}
				} else {
					// Only real tabs move the pager and become the tab to restore.
					currentTab = tab.getPosition();
					viewPager.setCurrentItem(tab.getPosition());
					if (tab.getPosition() == 0) {
						TextView tv = (TextView) homeTab.findViewById(R.id.tab_home_tv);
						tv.setTextColor(getResources().getColor(R.color.blue));
					} else if (tab.getPosition() == 2) {
						TextView tv = (TextView) myTab.findViewById(R.id.tab_my_tv);
						tv.setTextColor(getResources().getColor(R.color.blue));
					}
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// Paired with onTabSelected, this turns the label of the real tab being left white
				// while the newly chosen one turns blue. Position 1 has no label handled here.
				if (tabLayout.getSelectedTabPosition() != 1) {
					if (tab.getPosition() == 0) {
						TextView tv = (TextView) homeTab.findViewById(R.id.tab_home_tv);
						tv.setTextColor(getResources().getColor(R.color.white));
					} else if (tab.getPosition() == 2) {
						TextView tv = (TextView) myTab.findViewById(R.id.tab_my_tv);
						tv.setTextColor(getResources().getColor(R.color.white));
					}
				}

			}
		});
		// Tab 0 is already selected after setup, so selecting it alone would only reach
		// onTabReselected. Passing through tab 2 first makes onTabSelected run for tab 0, which
		// sets currentTab, moves the pager and colors the label blue, while tab 2's label is
		// whitened.
		tabLayout.getTabAt(2).select();
		tabLayout.getTabAt(0).select();

		initHomeViews();
		initMineViews();
	}

	private void initHomeViews() {
		// 头像显示
		headImage = (SimpleDraweeView) homeView.findViewById(R.id.fragment_home_head_circleImageView);
		// 用户名显示
		userNameText = (TextView) homeView.findViewById(R.id.home_user_name_tv);
		// Both shortcuts go to onClick below, which dispatches on view id.
		myLessonLayout = (LinearLayout) homeView.findViewById(R.id.home_mylesson_ll);
		myLessonLayout.setOnClickListener(this);
		liveLayout = (LinearLayout) homeView.findViewById(R.id.home_live_ll);
		liveLayout.setOnClickListener(this);
		// 以下所有功能正在开发中
		// 我邀请的
		myInviteLayout = (LinearLayout) homeView.findViewById(R.id.home_myinvite_ll);
		myInviteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isFastClick()) {
					Toast.makeText(HomeActivity.this, "该功能正在开发中，敬请期待...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		myInviteLayout.setVisibility(View.GONE);
		// 通知
		messageLayout = (LinearLayout) homeView.findViewById(R.id.home_message_ll);
		messageLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isFastClick()) {
					Toast.makeText(HomeActivity.this, "该功能正在开发中，敬请期待...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		messageLayout.setVisibility(View.GONE);
		// 课程提问
		questionLayout = (LinearLayout) homeView.findViewById(R.id.home_question_ll);
		questionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isFastClick()) {
					Toast.makeText(HomeActivity.this, "该功能正在开发中，敬请期待...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		questionLayout.setVisibility(View.GONE);

		// 置顶标题隐藏
		TextView finitsh=(TextView) mineView.findViewById(R.id.title_finish_tv);
		finitsh.setVisibility(View.GONE);
		ImageView title_return=(ImageView) mineView.findViewById(R.id.title_return);
		title_return.setVisibility(View.GONE);
	}

	private void initMineViews() {
		// 退出登录
		exitText = (TextView) mineView.findViewById(R.id.fragment_mine_exit_tv);
		exitText.setOnClickListener(this);
		// 清除缓存
		RelativeLayout layout = (RelativeLayout) mineView.findViewById(R.id.clean_ache);
		// The listener reads cacheSizeText only when tapped, so assigning it further down still
		// comes before any use.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ConfirmDialog.show(HomeActivity.this, "确定要清除缓存么？", null, new ConfirmDialog.Callback() {
					@Override
					public void onConfirm() {
						clearCache();
						try {
							// Recomputed after deleting, so it shows whatever the deletion left
							// behind.
							cacheSizeText.setText(getCacheSize(HomeActivity.this));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancel() {

					}
				});
			}
		});
		// 显示缓存大小
		cacheSizeText = (TextView) mineView.findViewById(R.id.ache_size);
		try {
			cacheSizeText.setText(getCacheSize(HomeActivity.this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示用户头像、用户名
	 */
	private void handleUserInfo(String msgString) {

		JSONObject object = null;
		try {
			object = new JSONObject(msgString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A reply that is not JSON leaves object null and changes nothing.
		if (object != null) {
			String errorCode = object.optString("errorCode");
			String msg = object.optString("msg");
			// Only body errorCode "0" updates the views. Other codes are dropped here without a
			// notice.
			if (errorCode.equals("0")) {
				String data = object.optString("data");
				try {
					// On success, object is replaced by the data payload, so the reads below come
					// from data rather than the envelope.
					object = new JSONObject(data); // 将数据部分转成jsonObject
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String nickName = object.optString("nickName"); // 用户昵称
				String userName = object.optString("userName"); // 真名
				String headerImg = object.optString("headerImg"); // 头像图片地址
				// 真名为空时显示昵称，否则显示真名。
				if (userName == null || userName.isEmpty()) {
					user = new User(nickName);
				} else {
					user = new User(userName);
				}
				user.setHeadurl(headerImg);
				// The id comes from the teacher object nested inside data.
				user.setUserId(object.optJSONObject("teacher").optString("userId"));
				userNameText.setText(user.getName());
				Uri uri = Uri.parse(user.getHeadurl());
				headImage.setImageURI(uri);
			}
		}
	}

	// 我的课程
	private void requestLiveList() {
		// Only courses whose live status is UNFINISHED are requested. The reply reaches
		// handleLessonList through message code 2184.
		String url = "https://api.edu-live.example/app/portal/course/publish/live/list_course?liveStatus=UNFINISHED";
		HttpUtil.get(HttpUtil.newRequest(HomeActivity.this, handler, 0), url, new HttpUtil.HttpCallback() {
			@Override
			public void onSuccess(int errorCode, String message) {
				if (errorCode == 1) {
					if (message != null) {
						Message msg = new Message();
						msg.obj = message;
						msg.what = 2184;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.obj = message;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Exception e) {
				Message msg = new Message();
				msg.obj = "网络连接异常！";
				msg.what = 2; //请求失败
				handler.sendMessage(msg);
			}
		});
	}

	/** 注销 */
	private void logout() {
		String url = "https://api.edu-live.example/app/login/portal/logout?";
		HttpUtil.post(HttpUtil.newRequest(this, handler, 0), url, null, new HttpUtil.HttpCallback() {
			@Override
			public void onSuccess(int errorCode, String message) {
				if (errorCode == 1) {
					Message msg = new Message();
					msg.what = 1911;
					msg.obj = message;
					handler.sendMessage(msg);
				} else {
					CommonUtil.sendMessage(handler, message, 0, 0, 2);
				}
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
			}
		});
		// Local sign-out does not wait for the server: the session is cleared and login is opened
		// right after the request is queued. The server's reply only produces a toast through code
		// 1911, and a network failure is just printed.
		UserSession session = new UserSession(HomeActivity.this);
		session.logout();
		finish();
		startActivity(new Intent(HomeActivity.this, LoginActivity.class));
	}

	/**
	 * Deletes children before their directory so the directory is empty when removed, and the root
	 * itself is deleted too. A null from listFiles is treated as no children.
	 */
	public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isFile()) {
				fileOrDirectory.delete();
			} else if (fileOrDirectory.isDirectory()) {
				File[] children = fileOrDirectory.listFiles();
				for (File child : children != null ? children : new File[0]) {
					deleteRecursive(child);
				}
			}
			fileOrDirectory.delete();
		}
	}

	/**
	 * 获取目录文件大小
	 */
	public static long getDirSize(File dir) {
		// Sums file lengths recursively. For a missing or unreadable dir, listFiles returns null
		// and the loop throws; the catch swallows it, so that branch counts 0.
		long dirSize = 0;
		try {
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					dirSize += getDirSize(file); // 递归调用继续统计
				} else {
					dirSize += file.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dirSize;
	}

	/**
	 * 转换文件大小
	 *
	 * @return B/KB/MB/GB/TB
	 */
	public static String formatSize(double fileS) {
		String fileSizeString = "";
		// Uses steps of 1024. 1536 gives kb 1.5 and "1.50KB", and 3145728 gives mb 3.0 and
		// "3.00MB". Below 1024 the raw double is printed, so 500 yields "500.0B".
		double d1 = 1024, d2 = 1024, d3 = 1024, d4 = 1024;
		double kb = fileS / d1;
		double mb = kb / d2;
		double gb = mb / d3;
		double tb = gb / d4;

		if (tb >= 1) {
			fileSizeString = new BigDecimal(tb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
		} else if (gb >= 1) {
			BigDecimal b = new BigDecimal(Double.toString(gb));
			fileSizeString = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		} else if (mb >= 1) {
			BigDecimal b = new BigDecimal(Double.toString(mb));
			fileSizeString = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		} else if (kb >= 1) {
			BigDecimal b = new BigDecimal(Double.toString(fileS / 1024));
			fileSizeString = b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		} else {
			fileSizeString = fileS + "B";
		}

		return fileSizeString;
	}

	/**
	 * 获取缓存文件夹大小
	 */
	public static String getCacheSize(Context context) {
		long cacheSize = 0;
		// Same two locations that clearCache deletes: the external storage cache folder, plus the
		// UserSession storage dir when one is reported.
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "cache");

		cacheSize = getDirSize(cacheDir);
		String path = UserSession.getStorageDir();
		if (path != null) {
			File storageDir = new File(UserSession.getStorageDir());
			cacheSize = cacheSize + getDirSize(storageDir);
		}
		// 缓存文件夹大小转换成B/KB/MB/GB/TB
		return formatSize(cacheSize);
	}

	/**
	 * 清空缓存
	 */
	public void clearCache() {
		File cacheDir = new File(Environment.getExternalStorageDirectory(), "cache");
		deleteRecursive(cacheDir);
		String path = UserSession.getStorageDir();
		if (path != null) {
			File storageDir = new File(path);
			deleteRecursive(storageDir);
		}
	}

	/**
	 * Serves fixed, pre-inflated views. Each page's key object is the View itself, which
	 * isViewFromObject compares by identity.
	 */
	private class HomePagerAdapter extends PagerAdapter {
		public List<View> pageViews;

		public HomePagerAdapter(List<View> pageViews, TabLayout innerTabLayout) {
			this.pageViews = pageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * The superclass returns POSITION_UNCHANGED, so pages are never rebuilt on
		 * notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inserted at index 0 of the container. The returned view is the key later passed to
			// destroyItem and isViewFromObject.
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onClick(View v) {
		// Taps flagged by CommonUtil.isFastClick are ignored.
		if (!CommonUtil.isFastClick()) {
			switch (v.getId()) {
				case R.id.home_mylesson_ll: // 我的课堂
					startActivity(new Intent(this, MainActivity.class));
					break;
				case R.id.home_live_ll: // 我的课程
					// Opens no screen itself; handleLessonList does that once the list arrives.
					requestLiveList();
					break;
				case R.id.fragment_mine_exit_tv: // 注销登录
					logout();
					break;
				default:
					break;
			}
		}
	}

	protected void handleLessonList(String msg) {
		JSONObject object = null;
		try {
			object = new JSONObject(msg);
		} catch (JSONException e1) {
			e1.printStackTrace();
			// An unparseable reply returns early with nothing shown.
			return;
		}
		String errorCode = object.optString("errorCode");
		String message = object.optString("msg");
		String data = object.optString("data");
		// Body errorCode "1" shows the server message, and "0" means the list is in data. Other
		// codes are ignored.
		if (errorCode.equals("1")) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else if (errorCode.equals("0")) {
			try {
				JSONObject dataObject = new JSONObject(data);
				String rows = dataObject.optString("rows"); // 课程内容
				String page = dataObject.optString("page"); // 页码
				String totalPage = dataObject.optString("totalPage"); // 页数
				String totalCount = dataObject.optString("totalCount"); // 课程总数
				JSONArray array = new JSONArray(rows);
				Intent intent;
				if (array.length() > 0) {
					// i < 1 limits this to the first lesson, so at most one PushActivity is
					// started even when rows holds several.
					for (int i = 0; i < 1 && i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						Lesson lesson = new Lesson();
						lesson.setId(obj.optString("id"));
						lesson.setTitle(obj.optString("title"));
						lesson.setPrice(obj.optDouble("price"));
						lesson.setLive_status(obj.optString("liveStatus"));
						lesson.setReadyLiveSegmentId(obj.optString("readyLiveSegmentId"));
						lesson.setImg_url_str(obj.optString("coverImg"));
						lesson.setCategoryName(obj.optString("categoryName"));
						lesson.setPeoplenumber(obj.optInt("upperQuota"));
						String startDate = obj.optString("startDate");
						String pattern = "yyyy-MM-dd HH:mm:ss";
						SimpleDateFormat sdf = new SimpleDateFormat(pattern);
						// startDate is epoch milliseconds as text. Formatting to seconds and
						// parsing back drops the millisecond part, so a value ending in 123 ms
						// becomes one ending in 000.
						String str = sdf.format(Long.valueOf(startDate));
						Date myDate = null;
						try {
							myDate = sdf.parse(str);
							lesson.setDate(new MyTime(myDate));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						intent = new Intent(this, PushActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("classroom", lesson);
						// user is the one handleUserInfo last built. It is null if no user-info
						// reply has succeeded yet.
						bundle.putSerializable("user", user);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					// 如果有“可用课程”，直接跳转到直播间
				}else {
					Toast.makeText(this, "还没有直播课", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
