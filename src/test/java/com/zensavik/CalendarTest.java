package com.zensavik;

import com.roomorama.caldroid.CalendarHelper;
import com.zensavik.stub.CareServer;
import com.zensavik.view.MyCalendarActivity;
import com.zensavik.view.common.CalendarFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CalendarTest extends AppTest {

    private static Date day(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(field, amount);
        return c.getTime();
    }

    private static boolean onLeave(CalendarFragment calendar, Date date) {
        ArrayList<?> disabled = ReflectionHelpers.getField(calendar, "disableDates");
        return disabled.contains(CalendarHelper.convertDateToDateTime(date));
    }

    /**
     * Waits, without running the main thread's posted work, until no request is on its way.
     */
    private static void answered() throws InterruptedException {
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith("com.zensavik.manager."))) {
            Thread.sleep(20);
        }
    }

    @Test
    public void marksTakesAndCancelsLeave() throws Exception {
        login();
        MyCalendarActivity activity = Robolectric.buildActivity(MyCalendarActivity.class).setup().get();
        final CalendarFragment calendar = (CalendarFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.calendar_container);
        final Date today = day(Calendar.DAY_OF_MONTH, 0);
        // today lies inside the seed's order in service: reserved
        waitFor(() -> calendar.isSelectedDate(today));
        assertTrue(calendar.getMonthTitleTextView().getText().toString().endsWith("排班表"));

        calendar.getCaldroidListener().onSelectDate(day(Calendar.DAY_OF_MONTH, -1), null);
        assertEquals("所选日期不能小于当前日期!", ShadowToast.getTextOfLatestToast());

        // the 10th of next month: the calendar switches month first, then asks for leave
        Calendar c = Calendar.getInstance();
        c.setTime(day(Calendar.MONTH, 1));
        c.set(Calendar.DAY_OF_MONTH, 10);
        final Date tenth = c.getTime();
        final String ds = new SimpleDateFormat("yyyy-MM-dd").format(tenth);
        calendar.getCaldroidListener().onSelectDate(tenth, null);
        waitFor(() -> CareServer.leaveDays().contains(ds) && onLeave(calendar, tenth));
        assertEquals(c.get(Calendar.MONTH) + 1, calendar.getMonth());
        waitForToast("请假成功");

        // in its own month now: a free day asks for leave, a leave day cancels it
        c.set(Calendar.DAY_OF_MONTH, 12);
        final Date twelfth = c.getTime();
        calendar.getCaldroidListener().onSelectDate(twelfth, null);
        waitFor(() -> CareServer.leaveDays().size() == 4 && onLeave(calendar, twelfth));
        calendar.getCaldroidListener().onSelectDate(tenth, null);
        waitFor(() -> !CareServer.leaveDays().contains(ds) && !onLeave(calendar, tenth));
        waitForToast("销假成功");

        // back in this month: a tap on the twelfth switches month first, then cancels its leave
        calendar.prevMonth();
        finishRequests();
        ShadowToast.reset();
        calendar.getCaldroidListener().onSelectDate(twelfth, null);
        waitFor(() -> CareServer.leaveDays().size() == 2 && !onLeave(calendar, twelfth));
        waitForToast("销假成功");

        // the same from this month, but the user swipes on before next month's answer: the
        // cancel then answers into the month after, whose marks stay
        calendar.getCaldroidListener().onSelectDate(twelfth, null);
        waitFor(() -> CareServer.leaveDays().size() == 3);
        calendar.prevMonth();
        finishRequests();
        ShadowToast.reset();
        calendar.getCaldroidListener().onSelectDate(twelfth, null);
        answered();
        calendar.nextMonth();
        answered();
        waitFor(() -> CareServer.leaveDays().size() == 2);
        waitForToast("销假成功");
        c.add(Calendar.MONTH, 1);
        assertEquals(c.get(Calendar.MONTH) + 1, calendar.getMonth());
    }
}
