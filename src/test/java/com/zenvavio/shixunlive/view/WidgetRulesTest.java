// Rules of the view/ widgets that the screens rest on: the checkable row, RefreshListView's
// load-more and pull-from-top rules, MyRefreshlayout's shift at the bottom, MyRollPager's
// pager/single/empty switch, the cover source popup (request codes PlayActivity.onActivityResult
// expects), the image preview and the WeChat share sheet.
package com.zenvavio.shixunlive.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.adapter.BannerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets a freshly set-up
     * activity and no popups or started intents carry over.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void checkableRowTogglesAndShowsItsStateAsBackground() {
        CheckableLinearLayout row = new CheckableLinearLayout(activity);
        // Both colors come from resources: white while checked, light gray while unchecked.
        int white = activity.getResources().getColor(R.color.white);
        int gray = activity.getResources().getColor(R.color.lightgray);
        assertFalse(row.isChecked());
        // toggle flips the state and repaints. The background is expected to be a ColorDrawable,
        // and the cast fails otherwise.
        row.toggle();
        assertTrue(row.isChecked());
        assertEquals(white, ((ColorDrawable) row.getBackground()).getColor());
        row.toggle();
        assertFalse(row.isChecked());
        assertEquals(gray, ((ColorDrawable) row.getBackground()).getColor());
        // setChecked(true) updates the background just as toggle does.
        row.setChecked(true);
        assertEquals(white, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void refreshListLoadsMoreOnlyUpToTheLastPageAndPullsOnlyFromTheTop() {
        RefreshListView list = new RefreshListView(activity);
        // A fixed 480 × 800 size gives the list a real height to lay its rows into.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        // A one-element array, so the lambda can change the count.
        int[] loads = {0};
        // With a total of 2 pages, load-more may ask for pages up to page 2 and no further.
        list.setTotalpage(2);
        list.setaddmoreListener(() -> loads[0]++);
        List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c"));
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Four layouts, each with all three rows visible. A repeated layout must not ask again
        // while the page already asked for is pending.
        for (int i = 0; i < 4; i++) relayout(list);
        assertEquals("the last row shows on every layout, but page 1 is still on its way", 1, loads[0]);
        // isEnabled acts as the pull-to-refresh switch: it is on only while the first row sits
        // flush with the top.
        assertTrue("first row flush with the top: pull allowed", list.isEnabled());

        // With 60 more rows the content is far taller than 800 px, so selecting row 30 scrolls the
        // first row out of view.
        for (int i = 0; i < 60; i++) rows.add("row " + i);
        ((ArrayAdapter<?>) list.getListView().getAdapter()).notifyDataSetChanged();
        list.getListView().setSelection(30);
        relayout(list);
        assertFalse("scrolled down: a pull scrolls the list instead of refreshing", list.isEnabled());
        assertEquals(1, loads[0]);
        // Each pass adds a row and jumps to the end. The first pass asks for page 2, and the
        // second asks for nothing, since totalpage is 2.
        for (int i = 0; i < 2; i++) {
            rows.add("more " + i);
            ((ArrayAdapter<?>) list.getListView().getAdapter()).notifyDataSetChanged();
            list.getListView().setSelection(rows.size() - 1);
            relayout(list);
        }
        assertEquals("the longer list's end asks for the next page, up to the 2 that exist", 2, loads[0]);
        // getPage reports the last page asked for.
        assertEquals(2, list.getPage());
    }

    @Test
    public void pullLayoutShiftsItsListHalfTheDragAtTheBottomCountingFromThisDrag() {
        MyRefreshlayout pull = new MyRefreshlayout(activity);
        ListView list = new ListView(activity);
        // Every row is a bare 100 px view, so two rows take exactly 200 px whatever the text
        // layout would be.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(activity);
                row.setMinimumHeight(100);
                return row;
            }
        });
        pull.addView(list);
        size(pull, 250); // a drag while the rows end above the list's bottom shifts nothing
        touch(pull, MotionEvent.ACTION_DOWN, 500);
        // A 100 px drag up while the rows end above the list's bottom leaves the list where it is.
        touch(pull, MotionEvent.ACTION_MOVE, 400);
        touch(pull, MotionEvent.ACTION_UP, 400);
        assertEquals(0, list.getTop());
        size(pull, 200); // the two rows now end at the list's bottom
        touch(pull, MotionEvent.ACTION_DOWN, 500);
        // The test expects only the 20 px from 480 to 460 to count, halved to −10. Neither the
        // move from the down at 500 nor the earlier 100 px drag adds to it.
        touch(pull, MotionEvent.ACTION_MOVE, 480);
        touch(pull, MotionEvent.ACTION_MOVE, 460);
        assertEquals("half of this drag's 20 px, nothing of the last drag's", -10, list.getTop());
        touch(pull, MotionEvent.ACTION_UP, 460);
        assertEquals("back on release", 0, list.getTop());
    }

    @Test
    public void rollPagerSwitchesPagerSingleImageAndEmptyTipAndDeletesTheSingleImage() {
        // MyRollPager shows one of three things: the pager for two or more covers, a single image
        // with a delete button for one cover, and the tip for none.
        MyRollPager pager = new MyRollPager(activity);
        RelativeLayout tip = new RelativeLayout(activity);
        List<String> covers = new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png"));
        int[] tipClicks = {0};
        // The same covers list goes to both the pager and the adapter, so removing from it here is
        // what refreshVisibility reads. The adapter's click callback does nothing.
        pager.setData(covers, new BannerAdapter(activity, pager.getRollPagerView(), covers, new Handler(), v -> { }),
                tip, v -> tipClicks[0]++);
        // refreshVisibility is called by hand after each change to the list, so the check runs on
        // the list as it stands at that moment.
        pager.refreshVisibility();
        assertEquals(View.VISIBLE, pager.getRollPagerView().getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.myrollpager_iv).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.myrollpager_delete_iv).getVisibility());
        assertEquals(View.GONE, tip.getVisibility());

        covers.remove(1);
        pager.refreshVisibility();
        assertEquals(View.GONE, pager.getRollPagerView().getVisibility());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.myrollpager_iv).getVisibility());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.myrollpager_delete_iv).getVisibility());

        // Delete removes the cover from the caller's own list and switches to the tip without a
        // further refreshVisibility call.
        pager.findViewById(R.id.myrollpager_delete_iv).performClick();
        assertTrue("delete removes the caller's cover", covers.isEmpty());
        assertEquals("no cover: the tip shows", View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.myrollpager_iv).getVisibility());
        // The tip's clicks go to the listener passed to setData.
        tip.performClick();
        assertEquals(1, tipClicks[0]);
    }

    @Test
    public void coverWindowAsksGalleryWith1141CameraWith1142AndCancelCloses() {
        View anchor = activity.findViewById(android.R.id.content);
        PopupWindow popup = showCoverWindow(anchor);
        View body = popup.getContentView();
        // performClick still fires on a GONE view, and the camera part below relies on that to
        // reach the hidden button.
        assertEquals("the camera button is hidden", View.GONE, body.findViewById(R.id.window_cemera_bt).getVisibility());
        body.findViewById(R.id.window_photo_bt).performClick();
        // The Robolectric shadow records each startActivityForResult instead of launching it, and
        // getNextStartedActivityForResult takes the oldest unread one.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1141, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertFalse(popup.isShowing());
        // showCoverWindow dims the window to 0.7, so dismissing the popup must put alpha back to
        // 1.
        assertEquals("dismiss restores the dimmed window", 1.0f, activity.getWindow().getAttributes().alpha, 0f);

        popup = showCoverWindow(anchor);
        popup.getContentView().findViewById(R.id.window_cemera_bt).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1142, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertFalse(popup.isShowing());

        popup = showCoverWindow(anchor);
        popup.getContentView().findViewById(R.id.window_cancel_bt).performClick();
        assertFalse(popup.isShowing());
        // Cancel only closes the popup, so no third request is recorded.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void imagePreviewOpensAtThePositionCountsPagesStopsAtTheEndsAndCloses() {
        View anchor = activity.findViewById(android.R.id.content);
        // The preview opens on position 1, the second of three images.
        ImagePreviewWindow.show(activity, anchor, Arrays.asList("file:///1.png", "file:///2.png", "file:///3.png"), 1, null);
        // show returns nothing, so the popup is taken from Robolectric's record of the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Running the main looper first lets work posted while showing finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0.001f);
        View body = popup.getContentView();
        ViewPager pages = ((RollPagerView) body.findViewById(R.id.rollimagewindow_roll)).getViewPager();
        assertEquals(1, pages.getCurrentItem());
        assertEquals("2/3", counter(pages, 1));

        // From item 1, one "next" click reaches 2. The second finds no further item, and the index
        // stays at 2 instead of wrapping.
        body.findViewById(R.id.imgwindow_right_ll).performClick();
        body.findViewById(R.id.imgwindow_right_ll).performClick();
        assertEquals("next stops at the last image", 2, pages.getCurrentItem());
        // Three "previous" clicks from 2 would pass below 0, but the index stops at 0.
        for (int i = 0; i < 3; i++) body.findViewById(R.id.imgwindow_left_ll).performClick();
        assertEquals("previous stops at the first image", 0, pages.getCurrentItem());
        // The looper runs again so the page counters are set before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/3", counter(pages, 0));

        // page() picks the page by its counter text, because the ViewPager's children need not be
        // in item order.
        page(pages, 0).findViewById(R.id.item_looppage_page_iv).performClick();
        assertFalse("a tap on the image closes the preview", popup.isShowing());
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void shareSheetSendsSessionOrTimelineSceneAndToggles() throws Exception {
        // A fake WeChat package is installed first, so the OpenSDK finds an app to send the share
        // to.
        installWeChat();
        View anchor = activity.findViewById(android.R.id.content);
        new SharePopup(activity, "课程", "http://www.course-platform.example/c", "描述").toggle(anchor);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // A session share carries scene 0. The extras are read under the OpenSDK's own intent
        // keys.
        sheet.getContentView().findViewById(R.id.window_share_session_ll).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("friend chat", 0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("http://www.course-platform.example/c", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("课程", sent.getStringExtra("_wxobject_title"));
        assertFalse("the sheet closes after sharing", sheet.isShowing());

        // toggle returns the SharePopup itself, so the object can be kept for the checks below.
        SharePopup second = new SharePopup(activity, "t", "http://www.course-platform.example/d", "d").toggle(anchor);
        sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.window_share_pengyouquan_ll).performClick();
        assertEquals("timeline", 1, shadowOf(activity).getNextStartedActivity().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // dismissIfShowing reports whether it closed anything. Sharing already closed this sheet,
        // so it returns false.
        assertFalse("already closed", second.dismissIfShowing());

        SharePopup third = new SharePopup(activity, "t", "u", "d").toggle(anchor);
        sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Calls to toggle on one SharePopup alternate between hiding and showing.
        third.toggle(anchor);
        assertFalse("a second toggle closes the sheet", sheet.isShowing());
        third.toggle(anchor);
        assertTrue("a third opens it again", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        third.dismissIfShowing();
        // The alpha comes back through delayed work, so the looper's clock is moved 1 s forward
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("the dim fades back", 1.0f, activity.getWindow().getAttributes().alpha, 0.001f);
    }

    // ------------------------------------------------------------------ helpers

    private static void relayout(RefreshListView v) {
        // requestLayout makes the list redo its layout even though its size stays the same. The
        // looper then runs the work that layout posts.
        v.getListView().requestLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the view at an exact height with no parent. In the pull test this
     * height is set against the rows' 200 px.
     */
    private static void size(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    private static void touch(View v, int action, float y) {
        // Down time and event time are 0 and x stays at 100, so only y changes from one event to
        // the next.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    /** Shows the popup as PlayActivity's picture button does. */
    private PopupWindow showCoverWindow(View anchor) {
        // create only builds the popup. Showing it and the 0.7 dim happen here, so the dismiss
        // check has a dim to undo.
        PopupWindow popup = CoverTypeWindow.create(activity);
        popup.showAtLocation(anchor, android.view.Gravity.BOTTOM, 0, 0);
        android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        return popup;
    }

    private static View page(ViewPager pager, int position) {
        // Looks through the page views the pager holds for the one whose counter starts with
        // position + 1 and a slash, e.g. "2/" for position 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView counter = child.findViewById(R.id.item_looppage_page_tv);
            if (counter != null && counter.getText().toString().startsWith((position + 1) + "/")) return child;
        }
        // A page the pager does not hold fails the test instead of giving null.
        throw new AssertionError("no page " + position);
    }

    private static String counter(ViewPager pager, int position) {
        return ((TextView) page(pager, position).findViewById(R.id.item_looppage_page_tv)).getText().toString();
    }

    /** A WeChat app with Tencent's signature, so the real OpenSDK hands the request to it. */
    private static void installWeChat() throws Exception {
        // The signature is read by reflection from the OpenSDK's own constant, so the fake package
        // carries exactly the value the SDK compares against.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) sig.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // The shadow package manager then reports this package to lookups made during the share.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }
}
