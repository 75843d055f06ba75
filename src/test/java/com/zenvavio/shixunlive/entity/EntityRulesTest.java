// Tests of the shared rules in the course, gift and user entities: the int codes the server and
// the screens use for Lesson's enums, Lesson's date/price text and copy rule, Gift prices, User
// comparison.
package com.zenvavio.shixunlive.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zenvavio.shixunlive.util.CourseTypes.LimitType;
import com.zenvavio.shixunlive.util.CourseTypes.PriceType;
import com.zenvavio.shixunlive.util.CourseTypes.ScopeType;
import com.zenvavio.shixunlive.util.CourseTypes.SwitchState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * Plain JUnit with no Android runner: the entities are exercised as ordinary Java objects.
 */
public class EntityRulesTest {

    /**
     * The default locale in effect before each test, put back afterwards so later tests in the
     * same JVM are unaffected.
     */
    private Locale savedLocale;

    // DecimalFormat follows the default locale; pin one with a '.' separator like the app's.
    @Before
    public void pinLocale() {
        savedLocale = Locale.getDefault();
        // Under a comma-decimal locale such as Germany's, the prices below would format as
        // "99,00".
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(savedLocale);
    }

    @Test
    public void chargeModeCodesMapBothWays() {
        Lesson lesson = new Lesson();
        // A new lesson reports 0, which is also FREE's code, so the int alone cannot tell unset
        // from free.
        assertEquals("unset mode", 0, lesson.getChargermodeint());
        lesson.setChargermode(1);
        assertEquals(PriceType.UN_FREE, lesson.getChargermode());
        assertEquals(1, lesson.getChargermodeint());
        // Codes other than 0 and 1 are ignored rather than rejected.
        lesson.setChargermode(5);
        assertEquals("unknown code keeps the mode", PriceType.UN_FREE, lesson.getChargermode());
        lesson.setChargermode(0);
        assertEquals(PriceType.FREE, lesson.getChargermode());
        assertEquals(0, lesson.getChargermodeint());
    }

    @Test
    public void jumpRuleCodesMapBothWays() {
        Lesson lesson = new Lesson();
        assertEquals("unset rule", 0, lesson.getJumpRuleint());
        // Code 1 maps to DISABLE and 0 to ENABLE.
        lesson.setJumpRule(1);
        assertEquals(SwitchState.DISABLE, lesson.getJumpRule());
        assertEquals(1, lesson.getJumpRuleint());
        lesson.setJumpRule(7);
        assertEquals("unknown code keeps the rule", SwitchState.DISABLE, lesson.getJumpRule());
        lesson.setJumpRule(0);
        assertEquals(SwitchState.ENABLE, lesson.getJumpRule());
        assertEquals(0, lesson.getJumpRuleint());
    }

    @Test
    public void jumpScopeCodesMapBothWaysButZeroCannotSetNone() {
        Lesson lesson = new Lesson();
        assertEquals("unset scope is the none code", 0, lesson.getJumpchargemodeint());
        lesson.setJumpchargemode(1);
        assertEquals(ScopeType.FULL, lesson.getJumpchargemode());
        assertEquals(1, lesson.getJumpchargemodeint());
        lesson.setJumpchargemode(0);
        // Code 0 never sets or clears the scope. Only the enum setter with null brings the code
        // back to 0.
        assertEquals("0 leaves the scope as it was", ScopeType.FULL, lesson.getJumpchargemode());
        lesson.setJumpchargemode(2);
        assertEquals(ScopeType.PORTION, lesson.getJumpchargemode());
        assertEquals(2, lesson.getJumpchargemodeint());
        lesson.setJumpchargemode(0);
        assertEquals("0 leaves the scope as it was", ScopeType.PORTION, lesson.getJumpchargemode());
        lesson.setJumpchargemode(3);
        // 3 is out of range and leaves PORTION (2) in place.
        assertEquals(2, lesson.getJumpchargemodeint());
        lesson.setJumpchargemode((ScopeType) null);
        assertEquals(0, lesson.getJumpchargemodeint());
    }

    @Test
    public void refundRuleCodesMapBothWaysFromNonSupportDefault() {
        Lesson lesson = new Lesson();
        // New lessons default to NON_SUPPORT, code 1. Codes 1 to 3 map to the three rules, 0 and 4
        // are ignored, and only null through the enum setter yields 0.
        assertEquals(LimitType.NON_SUPPORT, lesson.getRefundrule());
        assertEquals("default rule", 1, lesson.getRefundruleint());
        lesson.setRefundrule(2);
        assertEquals(LimitType.LIMIT_TIME, lesson.getRefundrule());
        assertEquals(2, lesson.getRefundruleint());
        lesson.setRefundrule(0);
        lesson.setRefundrule(4);
        assertEquals("unknown codes keep the rule", 2, lesson.getRefundruleint());
        lesson.setRefundrule(3);
        assertEquals(LimitType.LIMIT_CLASSES, lesson.getRefundrule());
        assertEquals(3, lesson.getRefundruleint());
        lesson.setRefundrule(1);
        assertEquals(LimitType.NON_SUPPORT, lesson.getRefundrule());
        lesson.setRefundrule((LimitType) null);
        assertEquals(0, lesson.getRefundruleint());
    }

    @Test
    public void dateTextPadsMonthAndDayToTwoDigits() {
        Lesson lesson = new Lesson();
        // Months and days on both sides of 10 show that each field is padded separately.
        int[][] cases = {{9, 9}, {9, 10}, {10, 9}, {10, 10}, {3, 5}, {12, 25}};
        String[] expected = {"09月09日", "09月10日", "10月09日", "10月10日", "03月05日", "12月25日"};
        for (int i = 0; i < cases.length; i++) {
            // The year never appears in the text.
            lesson.setDate(new MyTime(2024, cases[i][0], cases[i][1]));
            assertEquals(expected[i], lesson.getDatetoString());
        }
    }

    @Test
    public void lessonPriceTextHasTwoDecimals() {
        Lesson lesson = new Lesson();
        assertEquals("0.00", lesson.getPricetoString());
        lesson.setPrice(99);
        assertEquals("99.00", lesson.getPricetoString());
        lesson.setPrice(12.5);
        assertEquals("12.50", lesson.getPricetoString());
        lesson.setPrice(3.14159);
        // 3.14159 is cut to two decimals; halfway cases are not tested, so the rounding mode is
        // left open.
        assertEquals("3.14", lesson.getPricetoString());
    }

    @Test
    public void copyConstructorCopiesMoreOnlyWhenSourceHasCreateTime() {
        Lesson src = new Lesson("L1", "C1", "Math");
        src.setUpdateTime("u");
        src.setImg("img.png");
        src.setSort("3");
        src.setIntroduce("intro");
        src.getClasstimelist().add(new Lesson.Coursesegment());

        // Without a createTime, the copy takes only id, categoryId and title.
        Lesson bare = new Lesson(src);
        assertEquals("L1", bare.getId());
        assertEquals("C1", bare.getCategoryId());
        assertEquals("Math", bare.getTitle());
        assertNull(bare.getCreateTime());
        assertNull(bare.getUpdateTime());
        assertNull(bare.getImg());
        assertNull(bare.getSort());

        src.setCreateTime("c");
        // Once createTime is set, the copy also takes createTime, updateTime, img and sort.
        // introduce and the segments are left out, and the copy gets its own empty list.
        Lesson full = new Lesson(src);
        assertEquals("L1", full.getId());
        assertEquals("C1", full.getCategoryId());
        assertEquals("Math", full.getTitle());
        assertEquals("c", full.getCreateTime());
        assertEquals("u", full.getUpdateTime());
        assertEquals("img.png", full.getImg());
        assertEquals("3", full.getSort());
        assertNull("introduce is never copied", full.getIntroduce());
        assertTrue("segments are not copied", full.getClasstimelist().isEmpty());
        assertNotSame(src.getClasstimelist(), full.getClasstimelist());
    }

    @Test
    public void lessonWithASegmentPassesBetweenScreensSerialized() throws Exception {
        Lesson lesson = new Lesson("L1", "Math");
        lesson.getClasstimelist().add(new Lesson.Coursesegment());
        lesson.getClasstimelist().get(0).setId("S1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round-trips through Java serialization, as Serializable extras do. writeObject throws
        // NotSerializableException unless both Lesson and Coursesegment are Serializable.
        new ObjectOutputStream(bytes).writeObject(lesson);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("S1", ((Lesson) back).getClasstimelist().get(0).getId());
    }

    @Test
    public void giftParsesPriceTextAndShowsTwoDecimals() {
        // 12.5 is exact as a float, so a delta of 0 holds.
        assertEquals(12.5f, new Gift("rose", "12.5", "r.png").getPrice(), 0f);
        assertEquals("12.50", new Gift("rose", "12.5", "r.png").getPricetoString());
        assertEquals("3.00", new Gift("cake", "3", "c.png").getPricetoString());
        // 19.99 is not exact as a float, but two-decimal formatting still prints 19.99.
        assertEquals("19.99", new Gift("car", "19.99", "c.png").getPricetoString());
        assertEquals("0.10", new Gift("kiss", "0.1", null).getPricetoString());
        // Price text is parsed in the constructor with no fallback: letters throw
        // NumberFormatException and null throws NullPointerException.
        assertThrows(NumberFormatException.class, () -> new Gift("x", "abc", null));
        assertThrows(NullPointerException.class, () -> new Gift("x", null, null));
    }

    @Test
    public void userEmptinessAndEqualityGoByNameOnly() {
        assertTrue(new User().isEmpty());
        assertTrue(new User("").isEmpty());
        // Only null or "" count as empty; a single space does not.
        assertFalse(new User(" ").isEmpty());
        assertFalse(new User("ann").isEmpty());

        User a = new User("ann");
        a.setUserId("1");
        User b = new User("ann");
        b.setUserId("2");
        // isequals compares names only, so different user ids do not matter.
        assertTrue("ids are ignored", a.isequals(b));
        assertFalse(a.isequals(new User("bob")));
        assertFalse("own null name", new User().isequals(a));
        // A user with a null name returns false as the receiver, but as the argument it makes a
        // named user throw NullPointerException.
        assertThrows(NullPointerException.class, () -> a.isequals(new User()));
    }
}
