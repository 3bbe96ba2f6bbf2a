/*
 * Drives one order through the caregiver's actions and one finished order through rating, checking
 * each step on screen and in CareServer's state. open logs in, waits for the home list to fill,
 * clicks a row and builds the detail screen from the intent that click started. It keeps that
 * screen's controller in screen, so a test can pause and resume it to make the screen reload. act
 * wraps one tap on the main action button. The tests take list positions 0 and 6 to be orders 101
 * and 107.
 */
package com.zensavik;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zensavik.stub.CareServer;
import com.zensavik.view.HomeActivity;
import com.zensavik.view.OrderDetailActivity;
import com.zensavik.view.RateActivity;
import com.zensavik.view.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {

    private ActivityController<OrderDetailActivity> screen;

    private OrderDetailActivity open(int position) throws Exception {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.lv_orders);
        // The list fills only after the home screen's request answers; a click before any row
        // exists would have nothing to open.
        waitFor(() -> list.getCount() > 0);
        shadowOf(list).performItemClick(position);
        // Building the detail from the intent the home screen started gives it whatever the row
        // click put in that intent; the controller is kept in screen for the pause and resume
        // calls below.
        screen = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return screen.get();
    }

    private void act(OrderDetailActivity detail, String status, String nextButton) throws Exception {
        // Clears earlier toasts, so the wait below can only be met by this tap's toast.
        ShadowToast.reset();
        click(detail, R.id.action1);
        // The toast is awaited before CareServer is read, so the status check runs after the app
        // has reported the action done.
        waitForToast("操作成功");
        assertEquals(status, CareServer.order(101).getString("status"));
        assertEquals(nextButton, text(detail, R.id.action1));
    }

    @Test
    public void acceptsStartsAndEndsService() throws Exception {
        OrderDetailActivity detail = open(0);
        // orderJSON builds the number as "DD" plus 20260000 + id, so order 101 shows DD20260101.
        assertEquals("DD20260101", text(detail, R.id.x1));
        assertEquals("待接单", text(detail, R.id.x2));
        assertEquals("确认接单", text(detail, R.id.action1));
        // The dial link stays hidden while the order waits to be accepted.
        assertEquals(View.GONE, detail.findViewById(R.id.textView127).getVisibility());

        // CareServer moves wait_for_accepting to accepted on accept, accepted to in_service on
        // start_service and in_service to unconfirmed on end_service; any other pairing is
        // answered with 400.
        act(detail, "accepted", "服务开始");
        ResultActivity result = next(detail, ResultActivity.class);
        assertEquals("确认成功", text(result, R.id.tv_title));
        assertEquals("13900000001", text(result, R.id.tv_text));
        assertEquals("已接单", text(detail, R.id.x2));
        click(detail, R.id.textView127);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        act(detail, "in_service", "服务结束");
        // leaving the screen and coming back draws the order as the server returned it
        screen.pause().resume();
        assertEquals("服务结束", text(detail, R.id.action1));
        click(detail, R.id.action1);
        // After end_service the order is unconfirmed, and the screen shows action22, the rate
        // button that the second test taps.
        waitFor(() -> detail.findViewById(R.id.action22).getVisibility() == View.VISIBLE);
        assertEquals("unconfirmed", CareServer.order(101).getString("status"));
        screen.pause().resume();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action22).getVisibility());
        // After a reload from the server, an unconfirmed order offers rating only; CareServer
        // accepts caregiver_feedback for unconfirmed, unevaluated and finished orders.
        assertEquals(View.GONE, detail.findViewById(R.id.action1).getVisibility());
    }

    @Test
    public void ratesAFinishedOrder() throws Exception {
        // 107: finished, not yet rated
        OrderDetailActivity detail = open(6);
        click(detail, R.id.action22);
        RateActivity rate = next(detail, RateActivity.class);
        // until a review is sent, the detail screen keeps the order as it is
        screen.pause().resume();
        assertEquals("已完成", text(detail, R.id.x2));
        click(rate, R.id.textView12);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Sixteen characters, one over the limit, give the length toast.
        type(rate, R.id.editText, "一二三四五六七八九十一二三四五六");
        click(rate, R.id.textView12);
        assertEquals("评价内容不能超过15个字", ShadowToast.getTextOfLatestToast());
        type(rate, R.id.editText, "一二三四五六七八九十一二三四五");
        // Exactly fifteen characters fill the limit.
        assertEquals("已经达到最大输入字数", text(rate, R.id.txt_prompt));
        type(rate, R.id.editText, "认真负责");
        // Four characters leave 15 - 4 = 11.
        assertEquals("还可以输入11个字", text(rate, R.id.txt_prompt));
        click(rate, R.id.textView12);
        // The rate screen finishes once the review is sent, and CareServer keeps the review as the
        // order's feedback.
        waitFor(rate::isFinishing);
        assertEquals("认真负责", CareServer.feedback(107));
        assertEquals("感谢评价", text(next(rate, ResultActivity.class), R.id.tv_title));
        // back on the detail screen: rated, so no rate button
        screen.pause().resume();
        // orderJSON reports is_caregiver_feedback_given once the order has feedback, and the
        // screen then hides its action row and shows x22.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_action).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.x22).getVisibility());
    }
}
