/*
 * Checks the home screen's order list, its bottom entries, the messages entry and what happens
 * when CareServer no longer accepts the token. Each test logs in, builds HomeActivity and then
 * waits on the list or on started intents, because answers arrive on other threads. scrollToEnd
 * moves the list to its last row and fires the idle scroll event by hand, which is how the list
 * asks for its next page. failedRequestsKeepThePage stops and starts CareServer around those
 * scrolls to show that a failed load leaves the row count where it was.
 */
package com.zensavik;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;
import com.zensavik.stub.CareServer;
import com.zensavik.view.HomeActivity;
import com.zensavik.view.MessageActivity;
import com.zensavik.view.MoreInfoActivity;
import com.zensavik.view.MyCalendarActivity;
import com.zensavik.view.MyDetailActivity;
import com.zensavik.view.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void listsOrdersPageByPageAndOpensEntries() throws Exception {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.lv_orders);
        // The first page fills exactly ten rows.
        waitFor(() -> list.getCount() == 10);
        // the second page holds 113 to 115: 111 (unpaid) and 112 (refunding) are left out
        // a second flick before the answer comes: page 2 is listed once, in the server's order
        scrollToEnd(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Both flicks are settled before counting: 10 + 3 = 13 rows. For i = 10 the expected id is
        // the prefix plus 3, and so on up to 5.
        finishRequests();
        assertEquals(13, list.getCount());
        for (int i = 10; i < 13; i++) {
            assertEquals("DD2026011" + (i - 7), ((com.zensavik.model.OrderInfo) list.getItemAtPosition(i)).id);
        }

        // The click leaves the tapped order in OneManager.cache, and row 2 is expected to hold
        // order 103.
        shadowOf(list).performItemClick(2);
        assertEquals("103", OneManager.cache.orderID);
        next(home, OrderDetailActivity.class);
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // click just before it.
        click(home, R.id.tv_profile);
        assertEquals(MyDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.tv_calendar);
        assertEquals(MyCalendarActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.tv_more);
        assertEquals(MoreInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Districts and hospitals load in the background after the screen opens, so the test polls
        // until both maps are filled.
        waitFor(() -> OneManager.getDistricts() != null && OneManager.getHospitals() != null);
        assertEquals(new TreeSet<>(Arrays.asList("成都", "重庆")), new TreeSet<>(OneManager.getHospitals().keySet()));
        assertEquals(3, OneManager.getDistricts().get("成都").size());
    }

    /**
     * Selecting the last index does not by itself reach the list's scroll listener. So once layout
     * shows the last row, the listener is read from the ListView's private field and given an idle
     * state, the event the list uses to ask for more. Returning it lets a caller fire it a second
     * time.
     */
    private static AbsListView.OnScrollListener scrollToEnd(final ListView list) throws Exception {
        final int last = list.getCount() - 1;
        list.setSelection(last);
        waitFor(() -> list.getLastVisiblePosition() == last);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        return scroll;
    }

    /**
     * With no server, neither a "more" nor a refresh moves the page: the next scroll asks for the
     * page after the last one shown, once.
     */
    @Test
    public void failedRequestsKeepThePage() throws Exception {
        login();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        final ListView list = (ListView) screen.get().findViewById(R.id.lv_orders);
        // With CareServer stopped, the scroll's page request fails and shows the network-error
        // toast.
        waitFor(() -> list.getCount() == 10);
        CareServer.stop();
        scrollToEnd(list);
        waitForToast("网络错误");
        // every request fails before the server is back: a late one with the old token would log out
        finishRequests();
        CareServer.start();
        login();
        // After the failure, the next scroll must ask for page 2 again, giving 13 rows.
        scrollToEnd(list);
        waitFor(() -> list.getCount() == 13);

        CareServer.stop();
        ShadowToast.reset();
        // Pausing and resuming makes the screen request the list again; with CareServer down that
        // fails. The later scroll finds nothing past the shown rows, so the count stays at 13.
        screen.pause().resume();
        waitForToast("网络错误");
        CareServer.start();
        login();
        scrollToEnd(list);
        finishRequests();
        assertEquals(13, list.getCount());
    }

    @Test
    public void messagesEntryShowsTheNewest() throws Exception {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.id.tv_messages);
        // The messages screen is started only after an answer arrives, so the test waits for the
        // intent before reading it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        MessageActivity message = next(home, MessageActivity.class);
        assertEquals("新订单提醒", text(message, R.id.textView73));
        assertEquals("您有新的待接单订单，请及时确认。", text(message, R.id.textView74));
    }

    @Test
    public void expiredSessionOpensLogin() throws Exception {
        login();
        CareServer.reset(); // forgets every token
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The move to login is started through the application rather than the activity, so the
        // application's shadow is watched. Both the stored and the in-memory token end up as empty
        // strings.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", OneManager.sp.getString("token", null));
        assertEquals("", OneManager.getToken());
    }

    @Test
    public void leaveAnswered401CallsNoListener() throws Exception {
        login();
        CareServer.reset();
        // A one-slot array lets the anonymous listener record any callback; it stays null only if
        // none of onError, onFinish or onFail ran.
        final Object[] called = {null};
        OneManager.leave("2030-01-02", true, new BaseListener<Object>() {
            public void onError(String msg) {
                called[0] = msg;
            }

            public void onFinish(Object object) {
                called[0] = object;
            }

            public void onFail() {
                called[0] = "fail";
            }
        });
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The sleep and the trivial waitFor give a late callback a chance to land before the null
        // check.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(called[0]);
        assertTrue(!CareServer.leaveDays().contains("2030-01-02"));
    }
}
