// Rules of the list adapters that the screens rest on, beyond what the screen tests take: chat row
// layouts, ban-speak controls, send-state icons and the image index; lesson row labels; class
// time row kinds and buttons; recycled rows; banner delete tags.
package com.zenvavio.shixunlive.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.entity.ChatMessage;
import com.zenvavio.shixunlive.entity.Classtime;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.entity.MyTime;
import com.zenvavio.shixunlive.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric inflates the real row layouts. Each test binds rows into a throwaway FrameLayout and
 * records listener callbacks in heard.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest {
    /**
     * A bare set-up Activity is enough as the context for inflating rows and resolving colors.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);
    /**
     * Callbacks append their name and arguments in order, so one equals checks both what was
     * reported and how often. JUnit creates a new instance per test, so the list starts empty.
     */
    private final List<Object> heard = new ArrayList<>();

    @Test
    public void chatRowsFollowContentTypeAndOnlyTheTeacherGetsBanControls() {
        User banned = new User("张三");
        banned.setBanSpeak(true);
        // Content type 0 is text and 1 is an image. The message built with 2 has a type the
        // adapter does not know.
        ChatMessage text = message(new User("李四"), "你好", 0), image = message(banned, "file:///p.png", 1);
        List<ChatMessage> messages = Arrays.asList(text, image, message(banned, "?", 2));
        // The fourth argument is false here and true for the teacher adapter; it decides whether
        // the ban controls appear.
        ChatAdapter student = new ChatAdapter(activity, messages, 200, false, listener());
        assertEquals(0, student.getItemViewType(0));
        assertEquals(1, student.getItemViewType(1));
        // An unknown content type falls back to the text row type 0.
        assertEquals("an unknown type is shown as text", 0, student.getItemViewType(2));
        View row = student.getView(0, null, parent);
        // The sender's name is shown with a trailing colon.
        assertEquals("李四:", text(row, R.id.item_chat_text_username));
        assertEquals("你好", text(row, R.id.item_chat_content));
        assertEquals(View.GONE, row.findViewById(R.id.item_chatmsg_banspeak_tv).getVisibility());
        // An image row inflates a layout that has the image content view.
        assertTrue(student.getView(1, null, parent).findViewById(R.id.item_chat_content_iv) != null);

        ChatAdapter teacher = new ChatAdapter(activity, messages, 200, true, listener());
        View free = teacher.getView(0, null, parent), muted = teacher.getView(1, null, parent);
        assertEquals(View.VISIBLE, free.findViewById(R.id.item_chatmsg_banspeak_tv).getVisibility());
        assertEquals("禁言", text(free, R.id.item_chatmsg_banspeak_tv));
        // The label text follows the sender's banSpeak flag: the muted sender's row shows the
        // already-banned text.
        assertEquals("已被禁言", text(muted, R.id.item_chatmsg_banspeak_tv));
        free.findViewById(R.id.item_chatmsg_banspeak_tv).performClick();
        // Clicking the label hands the whole message to onBanSpeakClick.
        assertEquals(Arrays.asList("ban", text), heard);
    }

    @Test
    public void chatStatusIconShowsWhileSendingOrFailedAndReportsItsRow() {
        // Only the second message is marked failed. The first keeps the state it was built with,
        // and its icon shows as well.
        ChatMessage sending = message(new User("李四"), "一", 0), failed = message(new User("李四"), "二", 0);
        failed.setChatmessagetype(ChatMessage.Chatmessagetype.failed);
        ChatAdapter adapter = new ChatAdapter(activity, Arrays.asList(sending, failed), 200, false, listener());
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.item_chat_text_iv).getVisibility());
        View retry = adapter.getView(1, null, parent).findViewById(R.id.item_chat_text_iv);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The status icon reports through onItemClick, and its tag is the row position 1.
        retry.performClick();
        assertEquals(Arrays.asList("item", 1), heard);

        sending.setChatmessagetype(ChatMessage.Chatmessagetype.finished);
        // Row 1, whose icon is visible, is recycled for row 0, which is now finished. getView must
        // hide the icon again instead of leaving the old view's state.
        View recycled = adapter.getView(0, adapter.getView(1, null, parent), parent);
        assertEquals("a recycled row drops the old icon", View.GONE, recycled.findViewById(R.id.item_chat_text_iv).getVisibility());
    }

    @Test
    public void tappedChatImageOpensThePreviewAtThatImage() {
        User u = new User("李四");
        List<ChatMessage> messages = Arrays.asList(message(u, "file:///a.png", 1), message(u, "file:///b.png", 1), message(u, "好", 0));
        ChatAdapter adapter = new ChatAdapter(activity, messages, 200, false, listener());
        adapter.getView(1, null, parent).findViewById(R.id.item_chat_content_iv).performClick();
        // The listener gets the image contents in list order, and the index points at the tapped
        // image within that list.
        assertEquals("the second image, not the first", Arrays.asList("image", 1, Arrays.asList("file:///a.png", "file:///b.png")), heard);
    }

    @Test
    public void lessonRowsShowPriceOrFreeDateCountOrAuditStateAndTheInviteMark() {
        // Audit code 3 shows the enrolment count, 2 the pending text and 4 the refused text. A
        // price of 0 shows "for free".
        Lesson paid = lesson("雅思", 99, 12, 3, true), free = lesson("托福", 0, 5, 2, false), refused = lesson("GRE", 10, 1, 4, false);
        LessonAdapter adapter = new LessonAdapter(activity, R.layout.item_classroom, Arrays.asList(paid, free, refused));
        View row = adapter.getView(0, null, parent);
        assertEquals("99.00", text(row, R.id.item_classroom_price));
        // The shared test date is shown with month and day padded to two digits.
        assertEquals("03月05日", text(row, R.id.item_classroom_date_tv));
        assertEquals("12人已报名", text(row, R.id.item_classroom_poeple_number));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_classroom_invite_iv).getVisibility());
        // Recycling the invite row for a non-invite lesson must hide the mark again.
        row = adapter.getView(1, row, parent);
        assertEquals("for free", text(row, R.id.item_classroom_price));
        assertEquals("待审核", text(row, R.id.item_classroom_poeple_number));
        assertEquals("a recycled row drops the invite mark", View.GONE, row.findViewById(R.id.item_classroom_invite_iv).getVisibility());
        assertEquals("审核不通过", text(adapter.getView(2, null, parent), R.id.item_classroom_poeple_number));

        // The second adapter must still bind a lesson whose cover is null.
        refused.setImg_url_str(null); // saved without a cover
        // The unaudited-row adapter follows the same price and audit text rules; its last argument
        // is null here.
        LessonAdapter2 pending = new LessonAdapter2(activity, R.layout.item_unauditedcl, Arrays.asList(free, refused), null);
        assertEquals("for free", text(pending.getView(0, null, parent), R.id.item_classroom_price));
        View second = pending.getView(1, null, parent);
        assertEquals("10.00", text(second, R.id.item_classroom_price));
        assertEquals("审核不通过", text(second, R.id.item_classroom_poeple_number));
    }

    @Test
    public void classTimeRowsPickTheirKindAndButtonsReportTheirRow() {
        MyTime start = new MyTime(2030, 3, 7, 9, 5);
        // Kinds 5 and 6 carry a start and an end and share view type 2, 7 and 8 share type 1, and
        // 9 is type 0. Each end is computed on its own MyTime copied from start.
        List<Classtime> times = Arrays.asList(new Classtime(6, start, new MyTime(start).addminute(45)),
                new Classtime(5, start, new MyTime(start).addminute(30)), new Classtime(8), new Classtime(7), new Classtime(9));
        // Records the clicked view's id and tag; the tag is the row position.
        ClassTimeAdapter adapter = new ClassTimeAdapter(activity, times, v -> heard.add(v.getId() + ":" + v.getTag()));
        assertEquals(3, adapter.getViewTypeCount());
        int[] kinds = new int[times.size()];
        for (int i = 0; i < kinds.length; i++) kinds[i] = adapter.getItemViewType(i);
        assertEquals("[2, 2, 1, 1, 0]", Arrays.toString(kinds));
        // Kind 8 is the add-lesson row and kind 9 the empty-list row.
        assertEquals("添加一次课", text(adapter.getView(2, null, parent), R.id.item_classtime_add_tv));
        assertEquals("尚未添加课节", text(adapter.getView(4, null, parent), R.id.item_noclass));

        View first = adapter.getView(0, null, parent);
        assertEquals("no divider above the first lesson", View.GONE, first.findViewById(R.id.item_classtime_once_line).getVisibility());
        View second = adapter.getView(1, first, parent);
        // The row recycled from row 0 must show the divider again.
        assertEquals(View.VISIBLE, second.findViewById(R.id.item_classtime_once_line).getVisibility());
        second.findViewById(R.id.item_classtime_once_change).performClick();
        second.findViewById(R.id.item_classtime_once_delete).performClick();
        // Both buttons on row 1 carry 1 as their tag.
        assertEquals(Arrays.asList(R.id.item_classtime_once_change + ":1", R.id.item_classtime_once_delete + ":1"), heard);
    }

    @Test
    public void recycledUserAndPickerRowsResetTheirDividerAndSelectionColors() {
        UserAdapter users = new UserAdapter(activity, R.layout.item_windowpeople, Arrays.asList(new User("甲"), new User("乙")));
        View row = users.getView(0, null, parent);
        // The first user row hides its divider; the recycled second row must show it again.
        assertEquals(View.GONE, row.findViewById(R.id.item_windowpeople_line_iv).getVisibility());
        row = users.getView(1, row, parent);
        assertEquals("乙", text(row, R.id.item_windowpeople_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_windowpeople_line_iv).getVisibility());

        Lesson picked = new Lesson("1", "语言"), other = new Lesson("2", "职业");
        // The selected lesson gets blue text on white and the other gets black on lightgray. The
        // recycled row must take on the other lesson's colors.
        picked.setIsselect(true);
        LessonSelectAdapter picker = new LessonSelectAdapter(activity, R.layout.item_lesson_lv1, Arrays.asList(picked, other),
                v -> heard.add(v.getTag()), 0);
        row = picker.getView(0, null, parent);
        assertEquals(color(R.color.blue), ((TextView) row.findViewById(R.id.item_lv1_tv)).getCurrentTextColor());
        assertEquals(color(R.color.white), ((ColorDrawable) row.findViewById(R.id.item_lv1_ll).getBackground()).getColor());
        row = picker.getView(1, row, parent);
        assertEquals(color(R.color.black), ((TextView) row.findViewById(R.id.item_lv1_tv)).getCurrentTextColor());
        assertEquals(color(R.color.lightgray), ((ColorDrawable) row.findViewById(R.id.item_lv1_ll).getBackground()).getColor());
        row.findViewById(R.id.item_lv1_tv).performClick();
        // The text click reports the row position as its tag.
        assertEquals(Arrays.asList(1), heard);
    }

    @Test
    public void bannerPagesFollowTheListAndDeleteReportsThePage() {
        // A mutable list the adapter reads live: clearing it drops getCount to 0 without any
        // notify call.
        List<String> covers = new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png"));
        RollPagerView roll = new RollPagerView(activity);
        BannerAdapter banner = new BannerAdapter(activity, roll, covers, new Handler(), v -> heard.add(v.getTag()));
        assertEquals(2, banner.getCount());
        ViewPager container = new ViewPager(activity);
        // instantiateItem adds the page to the container and returns it. The page's delete icon is
        // tagged with its position.
        View page = (View) banner.instantiateItem(container, 1);
        page.findViewById(R.id.cprofile_delete_iv).performClick();
        assertEquals(Arrays.asList(1), heard);
        covers.clear();
        assertEquals(0, banner.getCount());
        // Clearing the list leaves a page that was already instantiated in the container.
        assertSame(page, container.getChildAt(0));
    }

    // ------------------------------------------------------------------ helpers

    private ChatAdapter.OnChatItemListener listener() {
        return new ChatAdapter.OnChatItemListener() {
            @Override
            public void onItemClick(View v) {
                heard.addAll(Arrays.asList("item", v.getTag()));
            }

            @Override
            public void onImageClick(int index, List<String> imgUrls) {
                // The URL list is copied so the recorded value keeps the contents handed over at
                // click time.
                heard.addAll(Arrays.asList("image", index, new ArrayList<>(imgUrls)));
            }

            @Override
            public void onBanSpeakClick(ChatMessage msg) {
                heard.addAll(Arrays.asList("ban", msg));
            }
        };
    }

    private static ChatMessage message(User user, String content, int type) {
        ChatMessage m = new ChatMessage(user, content, type);
        // Every message gets the same client id; no assertion reads it.
        m.setClientid(1700000000000L);
        return m;
    }

    /**
     * Every lesson gets the same date, shown as 03月05日, and a file cover. Only title, price,
     * enrolment count, audit code and invite flag vary.
     */
    private static Lesson lesson(String title, double price, int people, int audit, boolean invite) {
        Lesson l = new Lesson("1", title);
        l.setPrice(price);
        l.setPeoplenumber(people);
        l.setAuditStatus(audit);
        l.setIsinvite(invite);
        l.setDate(new MyTime(2030, 3, 5, 9, 0));
        l.setImg_url_str("file:///cover.png");
        return l;
    }

    private int color(int id) {
        // Resolves a color resource to the int that getCurrentTextColor and ColorDrawable.getColor
        // return.
        return activity.getResources().getColor(id);
    }

    private static String text(View row, int id) {
        // Fails with ClassCastException if the id is not a TextView, and with NullPointerException
        // if the row lacks it.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
