/*
 * Checks library helpers and the app's parsers without any screen: time formatting, the cookie
 * pool, proxy choice by network type, thread-pool command ordering, the cache folder, specialty
 * labels and JSON parsing of hospitals, areas, orders and messages. tick keeps commands created in
 * a row apart in time, so their ordering can be compared. The proxy test clears the system
 * properties it sets in a finally block.
 */
package com.zensavik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.alretra.zergling.sunny.net.CookiePool;
import com.alretra.zergling.sunny.net.ProxyUtil;
import com.alretra.zergling.sunny.threadpool.AbstractCommand;
import com.alretra.zergling.sunny.threadpool.SortType;
import com.alretra.zergling.sunny.util.FileUtil;
import com.alretra.zergling.sunny.util.TimeUtils;
import com.zensavik.manager.AllParser;
import com.zensavik.model.BaseCheck;
import com.zensavik.model.OrderInfo;
import com.zensavik.model.Specialty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    @Test
    public void timeUtilsMonthsWeekdaysAndSeconds() throws Exception {
        // Num2Hanzi is zero-based, 0 giving the first month and 11 the twelfth, while Hanzi2Num
        // answers one-based: 3 for the third month and 0 for a name outside the twelve.
        assertEquals("一月", TimeUtils.Num2Hanzi(0));
        assertEquals("十二月", TimeUtils.Num2Hanzi(11));
        assertEquals(3, TimeUtils.Hanzi2Num("三月"));
        assertEquals(0, TimeUtils.Hanzi2Num("十三月"));
        // The first date is a Sunday and the second the Monday after it, so dayForWeek counts
        // Monday as 1 and Sunday as 7. xingqiji gives the Sunday character for 7 and 一 for 9.
        assertEquals(7, TimeUtils.dayForWeek("2024-05-19"));
        assertEquals(1, TimeUtils.dayForWeek("2024-05-20"));
        assertEquals("天", TimeUtils.xingqiji(7));
        assertEquals("一", TimeUtils.xingqiji(9));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // getStrTime takes seconds, not milliseconds, and formats in the given formatter's zone; a
        // UTC formatter keeps the expected text the same on every machine.
        assertEquals("2014-02-08 17:56", TimeUtils.getStrTime(1391882188, utc));
        Calendar now = Calendar.getInstance();
        // isToday takes the day number as text and the month as its Chinese name; an empty day is
        // never today.
        assertTrue(TimeUtils.isToday(String.valueOf(now.get(Calendar.DATE)), TimeUtils.Num2Hanzi(now.get(Calendar.MONTH))));
        assertFalse(TimeUtils.isToday("", TimeUtils.Num2Hanzi(now.get(Calendar.MONTH))));
    }

    @Test
    public void timeUtilsYearsAndDays() {
        long now = System.currentTimeMillis();
        // a time of this year is not from an earlier year
        assertEquals("", TimeUtils.getStringone(now / 1000));
        assertEquals("", TimeUtils.getStringtwo(now / 1000));
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(lastYear.getTime()),
                TimeUtils.getStringone(lastYear.getTimeInMillis() / 1000));

        // For the current moment showTime gives a morning or afternoon marker, then two-digit
        // hours and minutes.
        assertTrue(TimeUtils.showTime(now).matches("(上午|下午)\\d\\d:\\d\\d"));
        // a month ago is no longer today or yesterday
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        long t = monthAgo.getTimeInMillis();
        // A month ago falls in last year only when run in January, so the expected text is picked
        // the same way. getDateEN is used across a year change and getDate otherwise, and showTime
        // and getTime must both match it.
        String expected = monthAgo.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)
                ? TimeUtils.getDateEN(t) : TimeUtils.getDate(t);
        assertEquals(expected, TimeUtils.showTime(t));
        assertEquals(expected, TimeUtils.getTime(t));
    }

    @Test
    public void cookiesJoinAndReplace() {
        // Adding the same name twice keeps only the later value, and a lone cookie is written as
        // name=value.
        CookiePool.INSTANCE.add("sid", "1");
        CookiePool.INSTANCE.add("sid", "2");
        assertEquals("sid=2", CookiePool.INSTANCE.getCookieString());
    }

    @Test
    public void proxyOnlyOnMobileWithBothProperties() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Context context = RuntimeEnvironment.getApplication();
        // Host and port come from the standard http.proxy system properties, which are cleared in
        // finally so later tests don't inherit them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "3128");
        try {
            // On Wi-Fi no proxy is returned even with both properties set.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            assertNull(ProxyUtil.getProxy(context));
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 3128)), ProxyUtil.getProxy(context));
            // A port that is not a number gives no proxy instead of throwing.
            System.setProperty("http.proxyPort", "x");
            assertNull(ProxyUtil.getProxy(context));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Moves both the device's clock and the real one on, so that the next stamp differs.
     */
    static void tick() {
        // SystemClock.sleep moves only Robolectric's device clock, so Thread.sleep is needed as
        // well for the real clock to move.
        SystemClock.sleep(2);
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A command with an empty run that exists only to be compared. Its constructor ticks, so the
     * next command is created later.
     */
    static class Command extends AbstractCommand {
        Command(String sortType, int priority) {
            super(sortType, priority);
            tick();
        }

        public void run() {
        }
    }

    @Test
    public void commandsSortByPriorityThenOrder() {
        // setFIFO hands back a key that isFIFO later looks up. A key never returned by setFIFO
        // throws NullPointerException, as the end of the test checks.
        String fifo = SortType.setFIFO(true);
        tick();
        String lifo = SortType.setFIFO(false);
        assertTrue(SortType.isFIFO(fifo));
        assertFalse(SortType.isFIFO(lifo));
        // Higher priority sorts first: 5 against 2 gives a negative compareTo.
        assertTrue(new Command(fifo, 5).compareTo(new Command(fifo, 2)) < 0);
        // With equal priority, a FIFO key puts the earlier command first and a LIFO key puts it
        // last, so the older one compares positive.
        Command first = new Command(fifo, 0);
        assertTrue(first.compareTo(new Command(fifo, 0)) < 0);
        Command older = new Command(lifo, 0);
        assertTrue(older.compareTo(new Command(lifo, 0)) > 0);
        try {
            SortType.isFIFO("never set");
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void cacheFolderIsMade() {
        // getCacheFolder creates the named folder, so it exists right after the call; a name
        // inside it that was never made does not.
        File folder = FileUtil.getCacheFolder(RuntimeEnvironment.getApplication(), "lib_test");
        assertEquals("lib_test", folder.getName());
        assertTrue(FileUtil.isFileExists(folder.getPath()));
        assertFalse(FileUtil.isFileExists(new File(folder, "none").getPath()));
    }

    @Test
    public void specialtyLabels() {
        // Each code round-trips through its label: getSpecialtyCHS ignores surrounding spaces and
        // getSpecialtyEN maps the label back. An unknown code gives an empty label, and a label
        // with a leading space gives an empty code.
        String[] codes = {"daily_care_for_common_chronic_diseases_of_old_people", "disabling_chronic_diseases_of_old_people_care",
                "postoperative_care_at_hospital", "other_professional_care"};
        for (String code : codes) {
            assertEquals(code, Specialty.getSpecialtyEN(Specialty.getSpecialtyCHS(" " + code + " ")));
        }
        assertEquals("其他护理专业", Specialty.getSpecialtyCHS("other_professional_care"));
        assertEquals("", Specialty.getSpecialtyCHS("x"));
        assertEquals("", Specialty.getSpecialtyEN(" 医院术后护理"));
    }

    @Test
    public void parsesHospitalsAreasAndOrders() throws Exception {
        // Of four hospitals, the empty city name and the missing district are both dropped,
        // leaving a single city; D is the second hospital kept there, at index 1.
        JSONArray hospitals = new JSONArray("[{\"id\":1,\"name\":\"A\",\"district\":{\"city\":{\"name\":\"成都\"}}},"
                + "{\"id\":2,\"name\":\"B\",\"district\":{\"city\":{\"name\":\"\"}}},{\"id\":3,\"name\":\"C\"},"
                + "{\"id\":4,\"name\":\"D\",\"district\":{\"city\":{\"name\":\"成都\"}}}]");
        HashMap<String, ArrayList<BaseCheck>> h = AllParser.parserHospitals(hospitals);
        assertEquals(1, h.size());
        assertEquals("D", h.get("成都").get(1).name);
        // Areas are grouped by city name; the numeric id becomes the string 7 and the entry starts
        // unselected.
        HashMap<String, ArrayList<BaseCheck>> a = AllParser.parserAreas(new JSONArray(
                "[{\"id\":7,\"name\":\"渝中区\",\"city\":{\"name\":\"重庆\"}},{\"id\":8,\"name\":\"X\"}]"));
        assertEquals("7", a.get("重庆").get(0).id);
        assertFalse(a.get("重庆").get(0).selected);

        // The amount comes from real_amount, not the after-coupon 12000. 12345 is shown as
        // 12,345.00 after the currency sign, while the refund's 345 is shown with no decimals.
        JSONObject order = new JSONObject("{\"id\":5,\"system_id\":\"S5\",\"status\":\"refunded\",\"real_amount\":12345,"
                + "\"real_amount_after_coupon\":12000,\"refund\":{\"real_amount\":345},\"is_caregiver_feedback_given\":true,"
                + "\"customer_request\":{\"district\":{\"name\":\"锦江区\"},\"hospital\":{\"name\":\"H\"},\"customer\":{\"phone\":\"139\"},"
                + "\"care_type\":\"home\",\"start_time\":0,\"end_time\":86400}}");
        OrderInfo info = AllParser.parserOrder(order);
        assertEquals(OrderInfo.STATUS_REFUNDED, info.status);
        assertEquals("\uFFE512,345.00", info.amount);
        assertEquals("\uFFE5345", info.refundAmount);
        assertEquals("139", info.customerPhone);
        assertTrue(info.hasFeedback);
        // Three copies differ only in status; the unpaid and the refunding ones are left out,
        // leaving one.
        JSONArray list = new JSONArray().put(order).put(new JSONObject(order.toString()).put("status", "unpaid"))
                .put(new JSONObject(order.toString()).put("status", "in_progress_of_refund").put("refund", JSONObject.NULL));
        assertEquals(1, AllParser.parserOrders(list).size());
        assertEquals("标题", AllParser.parserMessages(new JSONArray("[{\"type\":2,\"title\":\"标题\",\"content\":\"c\"}]")).get(0).title);
    }
}
