/*
 * Exercises login against CareServer: a saved profile, a successful login that stores the token
 * and user id and opens home, each refusal, the hotline dial intents on three screens, and
 * password reset by SMS code. loginWith builds a fresh LoginActivity for each attempt, types phone
 * and password and presses the login button. Results come from the latest toast or from started
 * intents. Refusals made on the device are asserted at once, while answers from the server are
 * awaited with waitFor or waitForToast.
 */
package com.zensavik;

import android.content.Intent;

import com.zensavik.manager.OneManager;
import com.zensavik.stub.CareServer;
import com.zensavik.view.ChangePasswordActivity;
import com.zensavik.view.HomeActivity;
import com.zensavik.view.OrderDetailActivity;
import com.zensavik.view.SuggestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * A new activity per call keeps one attempt's typed text or state out of the next.
     */
    private LoginActivity loginWith(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.textView19, phone);
        type(login, R.id.textView21, password);
        click(login, R.id.textView29);
        return login;
    }

    @Test
    public void logsInAndOpensHome() throws Exception {
        // a saved profile with no phone fills in no account
        RuntimeEnvironment.getApplication().getSharedPreferences("ZM", 0).edit().putString("MY_INFO", "{\"name\":\"王芳\"}").commit();
        LoginActivity empty = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", text(empty, R.id.textView19) + text(empty, R.id.textView21));
        LoginActivity login = loginWith("13000000000", "123456");
        waitFor(login::isFinishing);
        // A successful login leaves a non-empty token and the user id CareServer returns for this
        // account.
        assertTrue(OneManager.getToken().length() > 0);
        assertEquals("1528", OneManager.getUID());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusals() throws Exception {
        // Empty phone and empty password are refused on the device, so their toasts are read at
        // once. A wrong password and an unknown account need the server's answer and are awaited.
        loginWith("", "123456");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        loginWith("13000000000", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        loginWith("13000000000", "000000");
        waitForToast("密码错误");
        loginWith("13900000000", "123456");
        waitForToast("登录失败，请重试!");
        // With CareServer stopped, the attempt ends in the network-error toast and no token is
        // kept.
        CareServer.stop();
        loginWith("13000000000", "123456");
        waitForToast("网络错误");
        assertEquals("", OneManager.getToken());
    }

    @Test
    public void hotlinesDial() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.textView30);
        // The login screen dials a different hotline from the order detail and suggest screens,
        // which share one.
        assertDial(shadowOf(login).getNextStartedActivity(), "tel:4000000000");

        login();
        // Order detail reads its order from OneManager.cache, so a parsed order is placed there
        // before the screen is built.
        OneManager.cache = com.zensavik.manager.AllParser.parserOrder(CareServer.order(101));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        click(detail, R.id.x9);
        assertDial(shadowOf(detail).getNextStartedActivity(), "tel:4000123456");

        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        click(suggest, R.id.textView42);
        assertDial(shadowOf(suggest).getNextStartedActivity(), "tel:4000123456");
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the data string is the tel:
     * URI.
     */
    private static void assertDial(Intent intent, String number) {
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(number, intent.getDataString());
    }

    @Test
    public void resetsPasswordWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.textView28);
        ChangePasswordActivity change = next(login, ChangePasswordActivity.class);
        type(change, R.id.textView37, "13000000000");
        click(change, R.id.textView47);
        waitForToast("发送成功");
        // Once the code is sent, the send button's text turns into a countdown.
        assertTrue(text(change, R.id.textView47).startsWith("等待 "));
        type(change, R.id.textView39, CareServer.lastCode("13000000000"));
        type(change, R.id.textView43, "654321");
        type(change, R.id.textView45, "654321");
        click(change, R.id.textView46);
        waitForToast("修改成功");
        // 0 is View.VISIBLE, so the success panel is shown.
        assertEquals(0, change.findViewById(R.id.rl_success).getVisibility());

        LoginActivity again = loginWith("13000000000", "654321");
        waitFor(again::isFinishing);
        // Login with the new password succeeds, and the used code is no longer held by CareServer
        // for that phone.
        assertNull(CareServer.lastCode("13000000000"));
    }

    @Test
    public void resetPasswordChecksEachInput() throws Exception {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row is phone, code, password, repeat and expected toast. Each row breaks exactly
        // one field and is refused before any request, so the toast is read at once.
        String[][] cases = {
                {"", "1", "654321", "654321", "手机号不能为空"},
                {"1300000", "1", "654321", "654321", "手机号码长度错误，请输入11位手机号码"},
                {"23000000000", "1", "654321", "654321", "请输入正确的手机号码"},
                {"13000000000", "", "654321", "654321", "验证码不能为空"},
                {"13000000000", "1", "6543", "6543", "密码不能少于6位"},
                {"13000000000", "1", "654321", "", "重复密码不能为空"},
                {"13000000000", "1", "654321", "654322", "两次密码输入不一致"},
        };
        for (String[] c : cases) {
            type(change, R.id.textView37, c[0]);
            type(change, R.id.textView39, c[1]);
            type(change, R.id.textView43, c[2]);
            type(change, R.id.textView45, c[3]);
            click(change, R.id.textView46);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // a code that was never sent
        type(change, R.id.textView45, "654321");
        click(change, R.id.textView46);
        waitForToast("修改不成功，请检查手机号或验证码是否正确！");
        // The send-code button runs the same length check on the phone.
        type(change, R.id.textView37, "1300000");
        click(change, R.id.textView47);
        assertEquals("手机号码长度错误，请输入11位手机号码", ShadowToast.getTextOfLatestToast());
    }
}
