// Robolectric tests of the static size helpers of HomeActivity and the date/time helpers of
// BaseActivity (weekday text, date building, and the 5-minute snapping of the time picker).
package com.zenvavio.shixunlive.activity;

import static com.zenvavio.shixunlive.activity.SignInJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.zenvavio.shixunlive.entity.MyTime;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * The plain Application stands in for the manifest's, so only the activity under test runs app
 * code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Binary units: each step is 1024 times the last.
     */
    private static final double KB = 1024, MB = KB * 1024, GB = MB * 1024, TB = GB * 1024;

    @Test
    public void formatSizePicksTheUnitAndRoundsHalfUpToTwoDecimals() {
        // The expectations show bytes with one decimal and larger units with two, rounded half up.
        // MB - 1 bytes is 1023.999 KB, which rounds to 1024.00KB and stays in KB. 1.125 KB rounds
        // up to 1.13KB.
        assertEquals("0.0B", HomeActivity.formatSize(0));
        assertEquals("1023.0B", HomeActivity.formatSize(1023));
        assertEquals("1.00KB", HomeActivity.formatSize(KB));
        assertEquals("1.13KB", HomeActivity.formatSize(1.125 * KB));
        assertEquals("1024.00KB", HomeActivity.formatSize(MB - 1));
        assertEquals("1.00MB", HomeActivity.formatSize(MB));
        assertEquals("1.50MB", HomeActivity.formatSize(1.5 * MB));
        assertEquals("1.00GB", HomeActivity.formatSize(GB));
        assertEquals("1.13GB", HomeActivity.formatSize(1.125 * GB));
        assertEquals("1.00TB", HomeActivity.formatSize(TB));
        assertEquals("2.50TB", HomeActivity.formatSize(2.5 * TB));
        assertEquals("1024.00TB", HomeActivity.formatSize(1024 * TB));
    }

    @Test
    public void dirSizeSumsNestedFilesAndMissingDirIsZero() throws IOException {
        File root = tmp.newFolder("cache");
        // Files of 10, 100 and 1000 bytes at three depths, plus an empty folder that must add
        // nothing.
        write(new File(root, "a.txt"), 10);
        File sub = new File(root, "sub");
        File deeper = new File(sub, "deeper");
        assertTrue(deeper.mkdirs());
        assertTrue(new File(root, "empty").mkdir());
        write(new File(sub, "b.bin"), 100);
        write(new File(deeper, "c.bin"), 1000);
        // root sums 10 + 100 + 1000 = 1110, and sub sums 100 + 1000 = 1100.
        assertEquals(1110, HomeActivity.getDirSize(root));
        assertEquals(1100, HomeActivity.getDirSize(sub));
        // A path that does not exist gives 0 rather than failing.
        assertEquals(0, HomeActivity.getDirSize(new File(root, "missing")));
    }

    @Test
    public void buildDateAndWeekdayUseTheLocalCalendar() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the expected Date is local midnight. Calendar months
        // start at 0 while buildDate takes 3 for March, so buildDate counts months from 1.
        c.clear();
        c.set(2024, Calendar.MARCH, 7);
        assertEquals("unpadded month/day", c.getTime(), activity.buildDate(2024, 3, 7));
        // The 7th, 9th and 10th of that month fall on Thursday, Saturday and Sunday; the last
        // checks the Sunday wording.
        assertEquals("星期四", activity.getWeekday(activity.buildDate(2024, 3, 7)));
        assertEquals("星期六", activity.getWeekday(activity.buildDate(2024, 3, 9)));
        assertEquals("星期日", activity.getWeekday(activity.buildDate(2024, 3, 10)));
    }

    @Test
    public void timePickerOpensAtNineAndSnapsMinutesDownToFive() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TextView text = new TextView(activity);
        // A fixed MyTime whose hour and minute the picker overwrites, and whose date must not
        // change.
        MyTime time = new MyTime(2024, 3, 7, 15, 20);

        // Confirming the untouched dialog gives its fixed start of 9:00, not myTime's 15:20.
        TimePickerDialog dialog = openPicker(activity, text, time);
        assertEquals("15:20 kept until a time is set", 20, time.getMinute());
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("9:00", text.getText().toString());
        assertEquals(9, time.getHour());
        assertEquals(0, time.getMinute());

        // Each pick is floored to a multiple of five minutes: 37 → 35, 4 → 0, 59 → 55, while 5 and
        // 45 stay. The hour shows without a leading zero and the minutes with two digits.
        int[][] picks = {{14, 37}, {8, 42}, {9, 4}, {9, 5}, {0, 45}, {23, 59}};
        String[] shown = {"14:35", "8:40", "9:00", "9:05", "0:45", "23:55"};
        int[] stored = {35, 40, 0, 5, 45, 55};
        for (int i = 0; i < picks.length; i++) {
            // A fresh dialog is opened each round; updateTime sets the wheels and the positive
            // click delivers them.
            dialog = openPicker(activity, text, time);
            dialog.updateTime(picks[i][0], picks[i][1]);
            dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            String pick = picks[i][0] + ":" + picks[i][1];
            assertEquals(pick, shown[i], text.getText().toString());
            assertEquals(pick, picks[i][0], time.getHour());
            assertEquals(pick, stored[i], time.getMinute());
        }
        // Only hour and minute change; todatestring still gives the original day.
        assertEquals("date untouched", "2024年3月7日", time.todatestring());
    }

    private static TimePickerDialog openPicker(BaseActivity activity, TextView text, MyTime time) {
        // Idling lets the dialog get shown and registered before the latest-dialog lookup.
        activity.showTimePicker(text, time);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TimePickerDialog picker = (TimePickerDialog) dialog;
        return picker;
    }
}
