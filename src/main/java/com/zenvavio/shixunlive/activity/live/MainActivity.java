/*
 * Shows the signed-in teacher's lessons in three tabs: live classroom, finished, and awaiting
 * audit. Each tab has its own list, adapter, pull-to-refresh view and footer, and loads its
 * lessons page by page from the server. Network callbacks never touch views directly; they post
 * Message objects to messageHandler, whose what code selects the action: 997 parses the login
 * user, 999 appends a page, 998 refreshes after a delete, 2 shows an error, and 2181 sends the
 * user back to login. Paging state is kept per tab in arrays indexed by tab position 0 to 2.
 * onRefresh resets the selected tab and calls loadNextPage, and reaching the bottom of a list
 * calls loadNextPage again while pages remain.
 */
package com.zenvavio.shixunlive.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.adapter.LessonAdapter;
import com.zenvavio.shixunlive.adapter.LessonAdapter2;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.activity.LoginActivity;
import com.zenvavio.shixunlive.activity.createlesson.CreateCourseActivity;
import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.util.ConfirmDialog;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.JsonUtil;
import com.zenvavio.shixunlive.util.UserSession;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.entity.MyTime;
import com.zenvavio.shixunlive.entity.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{

	private TabLayout tabLayout;
	/**
	 * Indexed by tab position, the same index used by footerViews, totalPages, currentPages and
	 * the tab argument passed through messages.
	 */
	private TabLayout.Tab[] tabs=new TabLayout.Tab[3];
	private int[] tabIcons;
	/**
	 * One footer per tab; it is made visible when the tab's last page is reached or the server
	 * reports an error for that tab.
	 */
	private View[] footerViews=new View[3];
	private LinearLayout unfinishedLayout;
	private LinearLayout finishedLayout;
	private LinearLayout unauditedLayout;
	private SwipeRefreshLayout finishedRefresh;
	private SwipeRefreshLayout unfinishedRefresh;
	private SwipeRefreshLayout unauditedRefresh;
	private ListView unfinishedList;
	private ListView finishedList;
	private ListView unauditedList;
	private LessonAdapter unfinishedAdapter;
	private LessonAdapter finishedAdapter;
	private LessonAdapter2 unauditedAdapter;

	// 缓存
	private UserSession dataHelper;
	/**
	 * Stays null until the login-user response has been parsed; it is used to flag lessons owned
	 * by someone else and is passed to PushActivity.
	 */
	private User currentUser;

	private List<Lesson> unfinishedLessons=new ArrayList<Lesson>();
	private List<Lesson> finishedLessons=new ArrayList<Lesson>();
	private List<Lesson> unauditedLessons=new ArrayList<Lesson>();

	/**
	 * The finished and unaudited tabs load lazily on their first selection; the first tab is
	 * loaded by onResume.
	 */
	private boolean finishedNeedsLoad = true; //是否需要加载
	private boolean unauditedNeedsLoad= true; //是否需要加载

	// 分页数据
	private int pageSize = 10;
	/**
	 * Starting totalPages at 1 and currentPages at 0 lets the first loadNextPage pass its check (0
	 * < 1) and request page 1.
	 */
	private int[] totalPages = {1, 1, 1};
	private int[] currentPages = {0, 0, 0};

	private int[] unusedCounts = new int[3];

	/**
	 * Each value is one past the last visible lesson position, not counting the footer; it equals
	 * the list size when the last lesson is on screen.
	 */
	private int finishedScrollPos = 0;
	private int unfinishedScrollPos = 0;
	private int unauditedScrollPos = 0;

	/**
	 * Scratch buffer holding only the most recently parsed page, before it is appended to or split
	 * into the tab lists.
	 */
	private List<Lesson> fetchedLessons = new ArrayList<Lesson>(); //获取到的list

	/**
	 * Only errorCode "0" is handled; any other code, or text that is not JSON, leaves currentUser
	 * unchanged.
	 */
	private void parseLoginUser(String s) {
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		assert jsonobj != null;
		String errorcode = jsonobj.optString("errorCode");
		String message = jsonobj.optString("msg");
		if (errorcode.equals("0")) {
			// The data field is read as a string and parsed again as its own JSON object.
			String data = jsonobj.optString("data");
			try {
				jsonobj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();

			}
			// The user id comes from the nested teacher object, not from the top level of data.
			String nickName=jsonobj.optString("nickName");
			String userName=jsonobj.optString("userName");
			String headImg=jsonobj.optString("headerImg");
			JSONObject teacherobj=jsonobj.optJSONObject("teacher");
			String userId=teacherobj.optString("userId");

			// 保存登录数据
			if (userName != null && !userName.isEmpty())
				currentUser = new User(userName);
			else
				currentUser = new User(nickName);

			currentUser.setHeadurl(headImg);
			currentUser.setUserId(userId);
		}
	}

	/**
	 * 删除课程
	 * @param courseId 课程id
	 */
	private void deleteLesson(final String courseId) {
		// Sends the course id as a name=value parameter string. Status 1 posts 998, which reloads
		// the selected tab. 403 posts 2181, which returns to login. Any other status posts code 2
		// with an error text.
		String params = "courseId=" + courseId;
		HttpUtil.post(HttpUtil.newRequest(MainActivity.this, messageHandler, 0), "https://api.livecourse.example/app/portal/course/publish/live/delete", params, new HttpUtil.HttpCallback() {
					@Override
					public void onSuccess(int httpstatus, String httpdat) {
						if(httpstatus==1) {
							CommonUtil.sendMessage(messageHandler, httpdat, 0, 0, 998);
						}
						else if (httpstatus == HttpStatus.SC_FORBIDDEN) {
							CommonUtil.sendMessage(messageHandler,httpdat,0,0,2181);
						}
						else{
							CommonUtil.sendMessage(messageHandler, CommonUtil.getErrorMessage(httpstatus), 0, 0, 2);
						}
					}

					@Override
					public void onFailure(Exception exception) {
						CommonUtil.sendMessage(messageHandler, "当前网络不可用，请重试", 0, 0, 2);
					}
				});
	}

	/**
	 * 获得用户登录状态
	 */
	private void loadLoginUser() {
		// Status 1 with a body posts 997 for parsing; a status-1 response with a null body posts
		// nothing.
		HttpUtil.get(HttpUtil.newRequest(MainActivity.this, messageHandler, 0), "https://api.livecourse.example/app/portal/mycenter/getLoginUser", new HttpUtil.HttpCallback() {
					@Override
					public void onSuccess(int httpstatus, String httpdata) {
						if (httpstatus == 1) {
							if (httpdata != null) {
								Message message = new Message();
								message.obj = httpdata;
								message.what = 997;
								messageHandler.sendMessage(message);
							}
						}
						else {
							Message message = new Message();
							message.obj = CommonUtil.getErrorMessage(httpstatus);
							message.what = 2;
							messageHandler.sendMessage(message);
						}
					}
					@Override
					public void onFailure(Exception exception) {
						Message message=new Message();
						message.what=2;
						message.obj="当前网络不可用，请重试";
						messageHandler.sendMessage(message);
					}
				});
	}

	/**
	 * Adds the buffered page to the end of the given tab's list and notifies only that adapter; a
	 * tab outside 0 to 2 changes nothing.
	 */
	private void appendFetchedLessons(int tab) {
		if(tab==0){
			for(int i=0;i<fetchedLessons.size();i++){
				final Lesson lesson = fetchedLessons.get(i);
				unfinishedLessons.add(lesson);
			}
			unfinishedAdapter.notifyDataSetChanged();
		}
		else if(tab==1){
			for(int i=0;i<fetchedLessons.size();i++){
				final Lesson lesson = fetchedLessons.get(i);
				finishedLessons.add(lesson);
			}
			finishedAdapter.notifyDataSetChanged();
		}
		else if(tab==2){
			for(int i=0;i<fetchedLessons.size();i++){
				final Lesson lesson = fetchedLessons.get(i);
				unauditedLessons.add(lesson);
			}
			unauditedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the first two tabs from the buffer: live status "1" goes to the live list and "2"
	 * goes to the finished list. Other statuses are dropped, and the unaudited list is untouched.
	 * Only mode 1 in parseLessonList leads here.
	 */
	private void splitFetchedLessons() { //按直播状态分拣从服务器获取的数据
		// 重置结构
		unfinishedLessons.clear();
		finishedLessons.clear();
		unfinishedAdapter.notifyDataSetChanged();
		finishedAdapter.notifyDataSetChanged();

		for (int i = 0; i < fetchedLessons.size(); i++) {
			Lesson lesson = fetchedLessons.get(i);
			if (lesson.getLive_status().equals("1"))
				unfinishedLessons.add(lesson);
			else if (lesson.getLive_status().equals("2")) //已结束
				finishedLessons.add(lesson);
		}
		// After refilling, only the adapter of the visible tab is notified.
		if(tabLayout.getSelectedTabPosition()==0)
			unfinishedAdapter.notifyDataSetChanged();
		else if (tabLayout.getSelectedTabPosition() == 1)
			finishedAdapter.notifyDataSetChanged();
	}

	/**
	 * All three refresh views share this activity as their listener, so onRefresh acts on
	 * whichever tab is selected rather than on the view that was pulled.
	 */
	private void setupViews() {
    tabLayout=(TabLayout)findViewById(R.id.main_tabs);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);  //固定分页方式
		//标签名称
		List<String> datalist=new ArrayList<String>();
		datalist.add("直播课堂");
		datalist.add("已结束");
		datalist.add("待审核");

		// 设置图标
		tabIcons = new int[] { R.mipmap.main_record, R.mipmap.main_gou,
				R.mipmap.icon_wait_audited };
    //显示设置
		for (int i = 0; i <3 ; i++) {
			tabs[i]=tabLayout.newTab();
			tabs[i].setText(datalist.get(i));
			tabs[i].setIcon(tabIcons[i]);
			tabLayout.addTab(tabs[i]);
		}
    //线性布局
		unfinishedLayout = (LinearLayout) findViewById(R.id.main_unfinished_ll);
		finishedLayout = (LinearLayout) findViewById(R.id.main_finish_ll);
		unauditedLayout = (LinearLayout) findViewById(R.id.main_unaudit_ll);
    //下拉刷新
		unauditedRefresh = (SwipeRefreshLayout) findViewById(R.id.main_unaudit_srl);
		finishedRefresh = (SwipeRefreshLayout) findViewById(R.id.main_finish_srl);
		unfinishedRefresh = (SwipeRefreshLayout) findViewById(R.id.main_unfinish_srl);
		unauditedRefresh.setOnRefreshListener(this);
		finishedRefresh.setOnRefreshListener(this);
		unfinishedRefresh.setOnRefreshListener(this);
	    //设置Adpter
		unfinishedAdapter = new LessonAdapter(this,
				R.layout.item_classroom, unfinishedLessons);
		finishedAdapter = new LessonAdapter(this,
				R.layout.item_classroom, finishedLessons);
		// The unaudited adapter reports clicks with the row's view, whose tag holds the row
		// position. A surface click opens the lesson for editing; delete asks for confirmation
		// first.
		unauditedAdapter = new LessonAdapter2(this,
				R.layout.item_unauditedcl, unauditedLessons, new LessonAdapter2.LessonListener() {
					@Override
					public void onSurfaceClick(View v) {
						// The tag is cast to int, so it must hold an Integer position.
						int position=(int)v.getTag();
						Intent intent=new Intent(MainActivity.this, CreateCourseActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("classroom",unauditedLessons.get(position));
						intent.putExtras(bundle);
						MainActivity.this.startActivity(intent);  //启动课程编辑Activity
					}
					@Override
					public void onDeleteClick(View v) { //点击了删除按钮
						final int position=(int)v.getTag();
						ConfirmDialog.show(MainActivity.this, "确定要删除课程“" + unauditedLessons.get(position).getTitle() + "”？", null, new ConfirmDialog.Callback() {
							@Override
							public void onConfirm() {
								// The position was captured when the dialog opened, and the list
								// is read again at confirm time.
								deleteLesson(unauditedLessons.get(position).getId());
							}

							@Override
							public void onCancel() {

							}
						});

					}
				});

        //listView
		unfinishedList = (ListView) findViewById(R.id.main_unfinish_lv);
		finishedList = (ListView) findViewById(R.id.main_finish_lv);
		unauditedList=(ListView)findViewById(R.id.main_unaudit_lv);

		// Each footer is added before its adapter is set. The footer takes a list position after
		// the last lesson, which is why the scroll maths subtracts the footer count.
		footerViews[0] = getLayoutInflater().inflate(R.layout.listview_footer_loadfinish, null);
		footerViews[1] = getLayoutInflater().inflate(R.layout.listview_footer_loadfinish, null);
		footerViews[2] = getLayoutInflater().inflate(R.layout.listview_footer_loadfinish, null);
		unfinishedList.addFooterView(footerViews[0]);
		finishedList.addFooterView(footerViews[1]);
		unauditedList.addFooterView(footerViews[2]);

		footerViews[0].setVisibility(View.GONE);
		footerViews[1].setVisibility(View.GONE);
		footerViews[2].setVisibility(View.GONE);

		// Only the selected tab's layout is visible. Tabs 1 and 2 call onRefresh once, on first
		// selection; onRefresh reads getSelectedTabPosition, which already reports the new tab
		// inside this callback.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getPosition() == 0){ //直播课堂
					unfinishedLayout.setVisibility(View.VISIBLE);
					unauditedLayout.setVisibility(View.GONE);
					finishedLayout.setVisibility(View.GONE);
				}

				else if (tab.getPosition() == 1) { //已结束
					unfinishedLayout.setVisibility(View.GONE);
					unauditedLayout.setVisibility(View.GONE);
					finishedLayout.setVisibility(View.VISIBLE);
					if (finishedNeedsLoad) {
						onRefresh();
						finishedList.setDivider(null);
						finishedNeedsLoad = false;
					}
				}
				else if (tab.getPosition() == 2) { //待审核
					unfinishedLayout.setVisibility(View.GONE);
					unauditedLayout.setVisibility(View.VISIBLE);
					finishedLayout.setVisibility(View.GONE);
					if (unauditedNeedsLoad&&unauditedList != null) {
						onRefresh();
						unauditedList.setDivider(null);
						unauditedNeedsLoad = false;
					}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		finishedList.setOnScrollListener(this);
		unfinishedList.setOnScrollListener(this);
		unauditedList.setOnScrollListener(this);
		// 去掉分割线
		unfinishedList.setDivider(null);
		unfinishedList.setAdapter(unfinishedAdapter);
		finishedList.setAdapter(finishedAdapter);
		unauditedList.setAdapter(unauditedAdapter);
		unfinishedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						//正在直播状态页的某条item点击事件

						if (position < unfinishedLessons.size()) {
							final Lesson lesson = unfinishedLessons.get(position);
							// currentUser may still be null here if the login-user response has
							// not arrived yet.
							Intent intent = new Intent(MainActivity.this,
									PushActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("classroom", lesson);
							bundle.putSerializable("user", currentUser);
							intent.putExtras(bundle);
							startActivity(intent);

						} else if (position == unfinishedLessons.size()) {
						}

					}
				});
	}

	/**
	 * If the selected tab has reached its last page, all spinners stop and nothing is requested.
	 * Otherwise the page counter is incremented first and that page is requested, 10 rows at a
	 * time. For example, after a refresh (0 of 1), page 1 is requested; if the server reports 3
	 * pages, later scrolls request pages 2 and 3 and then stop.
	 */
	private void loadNextPage() {
		dataHelper=new UserSession(MainActivity.this);
		// 加载
		if (currentPages[tabLayout.getSelectedTabPosition()] >= totalPages[tabLayout.getSelectedTabPosition()]) {
			finishedRefresh.setRefreshing(false);
			unauditedRefresh.setRefreshing(false);
			unfinishedRefresh.setRefreshing(false);
		} else {
			currentPages[tabLayout.getSelectedTabPosition()]++;
			// 回复归入发出请求时的标签
			final int tab = tabLayout.getSelectedTabPosition();
			String url=null;
			// 按当前标签选择请求地址
			if (tabLayout.getSelectedTabPosition() == 0){
				url = "https://api.livecourse.example/app/portal/course/publish/live/list_course?liveStatus=UNFINISHED&limit=10&page="
						+ currentPages[tabLayout.getSelectedTabPosition()] ;
			}

			else if(tabLayout.getSelectedTabPosition()==1){
				url = "https://api.livecourse.example/app/portal/course/publish/live/list_course?liveStatus=FINISHED&limit=10&page="
						+ currentPages[tabLayout.getSelectedTabPosition()] ;
			}
			else if(tabLayout.getSelectedTabPosition()==2){
				url = "https://api.livecourse.example/app/portal/course/publish/live/list_course_unaudited?limit=10&page="
						+ currentPages[tabLayout.getSelectedTabPosition()] ;
			}
			// Status 1 with a body posts 999 with the tab in arg1; any other status posts code 2
			// with the error text.
			HttpUtil.get(HttpUtil.newRequest(MainActivity.this, messageHandler, 0),
					url, new HttpUtil.HttpCallback() {
				@Override
				public void onSuccess(int httpstatus, String httpdata) {
					if (httpstatus == 1) {
						if (httpdata != null) {
							Message message = new Message();
							message.obj = httpdata;
							message.what = 999;
							message.arg1 = tab;
							messageHandler.sendMessage(message);
						}}
					else {
						Message message = new Message();
						message.obj = CommonUtil.getErrorMessage(httpstatus);
						message.what = 2;
						messageHandler.sendMessage(message);
					}
				}

				@Override
				public void onFailure(Exception exception) {
					CommonUtil.sendMessage(messageHandler, "当前网络不可用，请重试", 0, 0, 2);

				}
			});
		}

	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and can update views. Returning false lets the Handler's own handleMessage run afterwards.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case  997: //获取用户登录状态
					parseLoginUser(msg.obj.toString());
					break;
				// Code 2 stops any running spinner and shows the text carried in obj.
				case 2:
					if (unauditedRefresh != null && unauditedRefresh.isRefreshing())
						unauditedRefresh.setRefreshing(false);
					if(finishedRefresh!=null&&finishedRefresh.isRefreshing())
						finishedRefresh.setRefreshing(false);

					if(unfinishedRefresh!=null&&unfinishedRefresh.isRefreshing())
						unfinishedRefresh.setRefreshing(false);

					Toast.makeText(MainActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 998: // 删除课程后重新加载
					onRefresh();
					break;
				case 999: // 加载更多课程
					parseLessonList(msg.obj.toString(), 999, msg.arg1);
					break;
				// Closes this screen and opens the login screen in its place.
				case 2181:
					Toast.makeText(MainActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
					MainActivity.this.finish();
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					break;


			}
			return false;
		}
	});

	@Override
	protected void initViews() {
		super.initViews();
		setupViews();
		setReturnListener(new BaseActivity.ClickCallback() {
			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
			}
		});
	}

	/**
	 * Handles a page response. The server's page and totalPage overwrite the local paging state
	 * for the tab, and each row becomes a Lesson. liveStatus, coverImg and startDate are set on it
	 * explicitly after JsonUtil.fromJson runs. Mode 999 appends the page to the tab, and mode 1
	 * splits it into the first two tabs. Any errorCode other than "0" shows msg as a toast and
	 * reveals the tab's footer.
	 */
	protected void parseLessonList(String s, int mode, int tab) {
		JSONObject jsonobj = null;
		try {
			jsonobj = new JSONObject(s);
		} catch (JSONException e) {
			CommonUtil.sendMessage(messageHandler, "解析数据异常", 0, 0, 2);
			return;
		}

			assert jsonobj != null;
			String errorcode = jsonobj.optString("errorCode");
			String message = jsonobj.optString("msg");
			String data = jsonobj.optString("data");

			// 显示和隐藏刷新
			unfinishedRefresh.setRefreshing(false);
			finishedRefresh.setRefreshing(false);
			unauditedRefresh.setRefreshing(false);

			if (errorcode.equals("0")) {
				try {
					jsonobj = new JSONObject(data);
					String rows=jsonobj.optString("rows");
					int totalPages1=jsonobj.optInt("totalPage");

					int page=jsonobj.optInt("page");
					this.totalPages[tab] = totalPages1;
					this.currentPages[tab] = page;
					 // For example, page 3 of 3 shows the end-of-list footer straight away.
					 if(currentPages[tab]>=totalPages[tab]){
						 footerViews[tab].setVisibility(View.VISIBLE);
					 }
					// Cleared so that only this page's rows are appended.
					fetchedLessons.clear();
					JSONArray jsonarray=new JSONArray(rows);

					int length=jsonarray.length();  //获取数据的长度
					for(int j=0;j<length;j++)
					{
						jsonobj=jsonarray.optJSONObject(j);
					final Lesson lesson = JsonUtil.fromJson(jsonobj, Lesson.class);
						String live_status=jsonobj.optString("liveStatus");
						lesson.setLive_status(live_status);
						String imgurl=jsonobj.optString("coverImg");
						lesson.setImg_url_str(imgurl);
						String startDateMillis=jsonobj.optString("startDate");
						// startDate is epoch milliseconds stored as text. Formatting it and
						// parsing it back with the same pattern gives the same instant cut to
						// whole seconds, e.g. 1000999 ms becomes 1000000 ms.
						SimpleDateFormat sdf_temporary= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String startTimeText=sdf_temporary.format(Long.valueOf(startDateMillis)); //时间字符串
						//对于是否是邀请教师所创建的课程

						if (currentUser != null && lesson.getUserId() != null)
							if (!lesson.getUserId().equals(currentUser.getUserId()))
								lesson.setIsinvite(true);
						Date startDate=null;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							startDate=sdf.parse(startTimeText);
							MyTime	startTime=new MyTime(startDate);
							lesson.setDate(startTime); //设置课程开始时间

						} catch (ParseException e) {
						}
						fetchedLessons.add(lesson);
					}
					if (mode == 1)
						splitFetchedLessons();
					else if (mode == 999) //追加lesson
						appendFetchedLessons(tab);

				} catch (JSONException e) {
					Toast.makeText(MainActivity.this, "解析数据异常", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
				footerViews[tab].setVisibility(View.VISIBLE);
			}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		// loadLoginUser runs here, while the first page request comes from onResume, so the two
		// responses can arrive in either order.
		dataHelper=new UserSession(this);
		loadLoginUser();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Resets only the selected tab to page 0 of 1 with an empty list, then asks for page 1. It
	 * also runs on resume, on first selection of tabs 1 and 2, and after a delete.
	 */
	@Override
	public void onRefresh() {
		fetchedLessons.clear();

		if (tabLayout.getSelectedTabPosition() == 0) {
			unfinishedScrollPos = 0;
			currentPages[0] = 0;
			totalPages[0] = 1;
			unfinishedLessons.clear();
			unfinishedAdapter.notifyDataSetChanged();
		} else if (tabLayout.getSelectedTabPosition() == 1) {
			finishedScrollPos = 0;
			currentPages[1] = 0;
			totalPages[1] = 1;
			finishedLessons.clear();
			finishedAdapter.notifyDataSetChanged();
		} else if (tabLayout.getSelectedTabPosition() == 2) {
			unauditedScrollPos = 0;
			currentPages[2] = 0;
			totalPages[2] = 1;
			unauditedLessons.clear();
			unauditedAdapter.notifyDataSetChanged();
		}
		loadNextPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads the selected tab from page 1, so edits made in other
		// screens show up.
		onRefresh();
	}

	/**
	 * One listener serves all three lists, so the selected tab decides which position is updated.
	 * For example, with first=5, visible=6 and one footer, the value is 10, which equals a list of
	 * 10 lessons showing its last row.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		if (tabLayout.getSelectedTabPosition() == 0) {
			unfinishedScrollPos = firstVisibleItem + visibleItemCount
					- unfinishedList.getFooterViewsCount();
		} else if (tabLayout.getSelectedTabPosition()== 1){
			finishedScrollPos = firstVisibleItem + visibleItemCount
					- finishedList.getFooterViewsCount();
		}else  if (tabLayout.getSelectedTabPosition()== 2){
			unauditedScrollPos=firstVisibleItem+visibleItemCount-unauditedList.getFooterViewsCount();
		}
	}

	/**
	 * When the selected list goes idle at its bottom, the next page loads if one remains;
	 * otherwise the footer is shown.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (tabLayout.getSelectedTabPosition() == 0) {
			if (unfinishedScrollPos == unfinishedLessons.size()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 达到最下面
				if (currentPages[0] < totalPages[0]) {
					// 有下一页
					if (unfinishedLessons.size()*unfinishedList.getChildAt(0).getMeasuredHeight()>unfinishedLayout.getMeasuredHeight()) {//列表内容超出布局高度时才自动加载下一页
						footerViews[0].setVisibility(View.GONE);
						loadNextPage();
					}
				} else {
					// 没有下一页
					footerViews[0].setVisibility(View.VISIBLE);
				}
			}
		} else if (tabLayout.getSelectedTabPosition() == 1) {
			if (finishedScrollPos == finishedLessons.size()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 达到最下面
				if (currentPages[1] < totalPages[1]) {
					// 有下一页
					if (finishedLessons.size()*finishedList.getChildAt(0).getMeasuredHeight()>finishedLayout.getMeasuredHeight()) {//列表内容超出布局高度时才自动加载下一页
					footerViews[1].setVisibility(View.GONE);
					loadNextPage();
					}
				} else {
					// 没有下一页
					footerViews[1].setVisibility(View.VISIBLE);
				}
			}
		} else if (tabLayout.getSelectedTabPosition()==2){
			if (unauditedScrollPos == unauditedLessons.size()
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 达到最下面
				if (currentPages[2] < totalPages[2]) {
					// 有下一页
					if (unauditedLessons.size()*unauditedList.getChildAt(0).getMeasuredHeight()>unauditedLayout.getMeasuredHeight()) {//列表内容超出布局高度时才自动加载下一页
						footerViews[2].setVisibility(View.GONE);
						loadNextPage();
					}
				} else {
					// 没有下一页
					footerViews[2].setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
