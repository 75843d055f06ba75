/*
 * Lets the user pick a course category three levels deep and returns the chosen third-level entry
 * to the caller. onCreate builds the three list views, then fetches a flat category list over
 * HTTP. The callback forwards the body to the handler, which parses it into allLessons and calls
 * setupCategories. setupCategories groups the entries by parent id into groupedLessons, which
 * loadSecondaryCategories and loadLessonsForSecondary later filter to fill the second and third
 * lists. All the item-click listeners share the three lists and the lessonSelected/selectedLesson
 * pair.
 */
package com.zenvavio.shixunlive.activity.createlesson;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.adapter.LessonSelectAdapter;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.activity.LoginActivity;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.UserSession;
import com.zenvavio.shixunlive.entity.Lesson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonActivity extends BaseActivity{
	
	/**
	 * Backing lists of the three list views; the adapters hold these same objects, so the code
	 * refills them in place and calls notifyDataSetChanged rather than replacing them.
	 */
	private List<Lesson> primaryCategories = new ArrayList<Lesson>();
	private List<Lesson> secondaryCategories = new ArrayList<Lesson>();
	private List<Lesson> lessons = new ArrayList<Lesson>();

	private LessonSelectAdapter primaryAdapter,secondaryAdapter,lessonAdapter;
	private ListView primaryListView,secondaryListView,lessonListView;;
	
	/**
	 * Group j holds every entry whose parent id equals categoryIds.get(j); group 0 is kept for
	 * top-level entries, whose parent id is "0".
	 */
	private List<List> groupedLessons = new ArrayList<List>();//解析完回传的数据后，将其分组放入成二维数组
	private List<String> categoryIds = new ArrayList<String>();//用于集合所有课程的分类id.
	private boolean lessonSelected = false;//是否已选择具体课程
	private List<Lesson> allLessons = new ArrayList<Lesson>();
	private Lesson selectedLesson;
	
	private String categoryUrl = "https://api.liveclass.example/app/portal/course/publish/live/list_category";

	/**
	 * Handler message codes, final with constant values so the switch can use them as case labels.
	 */
	private final int successCode = 1, loginExpiredCode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson);
		
		// Views and adapters must exist before the request, because the parse path ends in
		// notifyDataSetChanged calls on them.
		initViews();

		new UserSession(this);

		// The callback posts Messages instead of touching views; a code of 1 with a body becomes
		// successCode, and any other code becomes loginExpiredCode.
		HttpUtil.get(HttpUtil.newRequest(this, handler, 0),categoryUrl, new HttpUtil.HttpCallback() {
			
			@Override
			public void onSuccess(int code, String content) {
				if (code == 1) {
					if (content != null) {
						Message msg = new Message();
						msg.obj = content;
						msg.what = successCode;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = new Message();
					msg.obj = code;
					msg.what = loginExpiredCode;
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(Exception e) {}
		});
	}
	/**
	 * Must run once, after allLessons is filled, since it seeds group 0 again on each call.
	 * Example: A(pid 0), B(pid A), C(pid B), D(pid A) gives categoryIds ["0","A","B"] and groups
	 * [[A],[B,D],[C]]. The primary list then shows A, the secondary list B and D, and picking B
	 * shows C.
	 */
	private void  setupCategories(){
		
		if(allLessons.size() == 0){
			Toast.makeText(LessonActivity.this, "获取课程分类信息失败。", Toast.LENGTH_SHORT).show();
			return;
		}
			
		categoryIds.add("0");
		List<Lesson> l = new ArrayList<Lesson>();
		groupedLessons.add(l);//添加到第一个List，对应一级目录
		for(int i = 0;i <allLessons.size();i++){
			if(!allLessons.get(i).getCategoryId().equals("0")){
				//如果不是顶级目录，对应二级目录及具体课程：若对应id之前没存入到分组集合中，则分组创建；若存在，则直接添加到相应的分组里
				for(int j = 0; j < categoryIds.size();j++){
					if(categoryIds.get(j).equals(allLessons.get(i).getCategoryId())){
						//放到相应分组中
						groupedLessons.get(j).add(allLessons.get(i));
						break;
					}else if(j ==  categoryIds.size() - 1){
						//需要新建分组
						categoryIds.add(allLessons.get(i).getCategoryId());
						List<Lesson> ll = new ArrayList<Lesson>();
						ll.add(allLessons.get(i));
						groupedLessons.add(ll);
						break;
					}
				}
			}else{//顶级目录，对应一级目录，放入listView1，直接放到指定分组中
				primaryCategories.add(allLessons.get(i));
				groupedLessons.get(0).add(allLessons.get(i));
			}
		}
		
		primaryAdapter.notifyDataSetChanged();
		
		secondaryCategories.clear();
		String categoryId = primaryCategories.get(0).getId();
		for(int i = 0;i <groupedLessons.size();i++){
			if(groupedLessons.get(i).size()>0 && ((Lesson) groupedLessons.get( i).get(0)).getCategoryId().equals(categoryId)){
				secondaryCategories.addAll(groupedLessons.get(i));
			}
		}
		secondaryAdapter.notifyDataSetChanged();
		lessons.clear();
		
		// The first top-level entry is selected by default; a preselection from the intent below
		// can override it.
		primaryCategories.get(0).setIsselect(true);
		loadSecondaryCategories(0);
		
		//根据intent的值判断是否有需要默认选中的分类
		Intent intent = getIntent();
		// For a "lesson" extra, find the matching entry, then its parent, then the parent's parent
		// among the primaries. Select each at its level so the picker reopens on the earlier
		// choice and can be confirmed at once.
		Lesson lesson = (Lesson) intent.getSerializableExtra("lesson");
		if(lesson!=null){
			for(int i = 0;i<allLessons.size();i++){
				if(lesson.getId().equals(allLessons.get(i).getId())){
					for(int n = 0;n<allLessons.size();n++){//先找到二级目录
						if(allLessons.get(n).getId().equals(allLessons.get(i).getCategoryId())){
							for(int m= 0;m<primaryCategories.size();m++){//找到自己所在的一级目录	
								if(primaryCategories.get(m).getId().equals(allLessons.get(n).getCategoryId())){
									for(int j = 0;j<primaryCategories.size();j++)
										primaryCategories.get(j).setIsselect(false);
									primaryCategories.get(m).setIsselect(true);
									loadSecondaryCategories(m);
									
									// All secondaries are deselected, and only the parent of the
									// preselected entry is reselected and has its lessons loaded.
									for(int k=0;k<secondaryCategories.size();k++){
										secondaryCategories.get(k).setIsselect(false);
										if(secondaryCategories.get(k).getId().equals(allLessons.get(n).getId())){
											secondaryCategories.get(k).setIsselect(true);
											loadLessonsForSecondary(k);
										}
									}	
									for(Lesson lessone:lessons){
										if(lessone.getId().equals(lesson.getId())){
											lessone.setIsselect(true);
											lessonAdapter.notifyDataSetChanged();
											lessonSelected = true;
											selectedLesson = lessone;
										}
									}
								}
							}
						}
					}
				}
			}

		}
		
	}
	/**
	 * Empties the third list because no secondary is chosen yet. All three adapters are refreshed,
	 * since the selection flags on the primaries changed too.
	 */
	private void loadSecondaryCategories(int position){
		//释放已经有的二级目录
		secondaryCategories.clear();
		lessons.clear();

		//通过点击的目录编号查询当前一级目录id，再从分组中根据其id找出对应二级目录
		String categoryId = primaryCategories.get(position).getId();
		// Every entry in a group shares one parent id, so the first entry classifies the whole
		// group; only group 0 can be empty, hence the size check.
		for(int i = 0;i <groupedLessons.size();i++){
			if(groupedLessons.get(i).size()>0 && ((Lesson) groupedLessons.get(i).get(0)).getCategoryId().equals(categoryId))
				secondaryCategories.addAll(groupedLessons.get(i));
		}
		
		primaryAdapter.notifyDataSetChanged();
		secondaryAdapter.notifyDataSetChanged();			
		lessonAdapter.notifyDataSetChanged();
	}
	/**
	 * Same lookup one level down: the clicked secondary's id selects the groups shown as lessons.
	 * The primary adapter is not refreshed because its flags are untouched here.
	 */
	private void loadLessonsForSecondary(int position){
		
		//释放已经有的课程数据
		lessons.clear();

		//通过点击的目录编号查询当前二级目录id，再从分组中根据其id找出对应课程
		String categoryId = secondaryCategories.get(position).getId();

		for(int i = 0;i <groupedLessons.size();i++){
			if(groupedLessons.get(i).size()>0 && ((Lesson) groupedLessons.get(i).get(0)).getCategoryId().equals(categoryId)){
				lessons.addAll(groupedLessons.get(i));
			}
		}
		
		secondaryAdapter.notifyDataSetChanged();
		lessonAdapter.notifyDataSetChanged();
	}
	@Override
	protected void initViews(){
		super.initViews();
		setTitleText("选择科目");
		setFinishListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Only a picked third-level entry is returned; otherwise the screen stays open
				// with a hint.
				if (lessonSelected) {
					intent.putExtra("lesson", selectedLesson);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(LessonActivity.this, "请选择科目！", Toast.LENGTH_SHORT).show();
				}
					
			}
		});
		
		setReturnListener(new ClickCallback() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		primaryListView = (ListView) findViewById(R.id.lesson_listview_1);
		primaryAdapter = new LessonSelectAdapter(LessonActivity.this,R.layout.item_lesson_lv1,primaryCategories,new LessonSelectAdapter.LessonSelectListener() {
																							
			@Override
			public void onItemClick(View view) {
				// The row's tag is read as its position in primaryCategories.
				int pos = (int)view.getTag();
				for(int i=0; i<primaryCategories.size(); i++) {
					primaryCategories.get(i).setIsselect(false);
				}
				primaryCategories.get(pos).setIsselect(true);
				loadSecondaryCategories(pos);
				// Changing the top level empties the lesson list, so an earlier lesson pick no
				// longer counts.
				lessonSelected = false;
			}
		},1);
		
		primaryListView.setAdapter(primaryAdapter);
		
		secondaryListView = (ListView) findViewById(R.id.lesson_listview_2);
		secondaryAdapter = new LessonSelectAdapter(LessonActivity.this,R.layout.item_lesson_lv1,secondaryCategories,new LessonSelectAdapter.LessonSelectListener() {
			
			
			@Override
			public void onItemClick(View view) {
				int pos = (int)view.getTag();
				for(int i=0; i<secondaryCategories.size(); i++) {
					secondaryCategories.get(i).setIsselect(false);
				}
				secondaryCategories.get(pos).setIsselect(true);
				loadLessonsForSecondary(pos);
				// The lesson list was just replaced, so any earlier lesson pick is dropped.
				lessonSelected = false;
			}
		},2);
		
		secondaryListView.setAdapter(secondaryAdapter);
		
		lessonListView =  (ListView) findViewById(R.id.lesson_listview_3);
		lessonAdapter = new LessonSelectAdapter(LessonActivity.this,R.layout.item_lesson_lv1,lessons,new LessonSelectAdapter.LessonSelectListener() {
			
			@Override
			public void onItemClick(View view) {
				for(int i=0; i<lessons.size();i++) {
					lessons.get(i).setIsselect(false);
				}
				int pos = (int)view.getTag();
				lessons.get(pos).setIsselect(true);
				lessonSelected = true;
				selectedLesson = lessons.get(pos);
				lessonAdapter.notifyDataSetChanged();
			}
		},3);		
		lessonListView.setAdapter(lessonAdapter);
	}
	/**
	 * Created with the activity and no explicit Looper, so messages are handled on the UI thread
	 * where views may be updated.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case successCode:
				String result = msg.obj.toString();
				parseCategories(result);
				break;
				
			// Any response code other than 1 lands here: the picker closes and the login screen
			// opens.
			case loginExpiredCode: // 登录失败
				Toast.makeText(LessonActivity.this, "登录失败，请重新登录",
						Toast.LENGTH_SHORT).show();
				finish();
				Intent loginActivity = new Intent(LessonActivity.this, LoginActivity.class);
				startActivity(loginActivity);
				break;
			}
			return true;
		}
	});
	/**
	 * An errorCode other than "0" shows the server's msg instead. A missing field stops the loop
	 * at that entry but keeps those parsed before it. setupCategories still runs and shows the
	 * failure toast itself if nothing was parsed.
	 */
	protected void parseCategories(String categoryJson){
		
		JSONObject jo = null;
		try {
			jo = new JSONObject(categoryJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(LessonActivity.this, "获取课程分类信息失败。", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String errorCode = jo.optString("errorCode");
		String msg = jo.optString("msg");
		if (errorCode.equals("0")) {
			try {
				JSONArray courses = jo.getJSONArray("data");
				for (int n = 0; n < courses.length(); n++) {
					JSONObject category = courses.getJSONObject(n);
					Lesson lesson = new Lesson();

					lesson.setId(category.getString("id"));
					lesson.setTitle(category.getString("name"));
					lesson.setCategoryId(category.getString("pid"));
					lesson.setSort(category.getString("sort"));
					lesson.setImg(category.getString("img"));
					lesson.setCreateTime(category.getString("createTime"));
					lesson.setUpdateTime(category.getString("updateTime"));
					allLessons.add(lesson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setupCategories();
		} else {
			Toast.makeText(LessonActivity.this, msg, Toast.LENGTH_LONG)
					.show();
		}	
		
	}
}
