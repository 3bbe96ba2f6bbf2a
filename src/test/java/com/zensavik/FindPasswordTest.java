/*
 * Drives the find-password screen through its checks and on to the confirm step. Empty fields are
 * refused with toasts before any request, and no activity may start yet. A code is then sent
 * through CareServer, and the code it last issued for that phone is typed back, which lets the
 * confirm screen open.
 */
package com.zensavik;

import com.zensavik.stub.CareServer;
import com.zensavik.view.FindPasswordActivity;
import com.zensavik.view.FindPasswordConfrimActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FindPasswordTest extends AppTest {

    @Test
    public void sendsCodeThenOpensConfirm() throws Exception {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        click(find, R.id.textView51);
        assertEquals("手机为空", ShadowToast.getTextOfLatestToast());
        click(find, R.id.textView47);
        assertEquals("电话为空", ShadowToast.getTextOfLatestToast());
        type(find, R.id.textView37, "13000000000");
        click(find, R.id.textView51);
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
        // All three refusals are local, so nothing should have been started yet.
        assertNull(shadowOf(find).getNextStartedActivity());

        click(find, R.id.textView47);
        waitForToast("发送成功");
        // The code only exists after the send-success toast, so the wait above has to come first.
        type(find, R.id.textView39, CareServer.lastCode("13000000000"));
        click(find, R.id.textView51);
        assertNotNull(next(find, FindPasswordConfrimActivity.class));
    }
}
