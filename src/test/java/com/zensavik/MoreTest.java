/*
 * Covers the settings screen, the feedback form and the WeChat entry activity. switchImage reads
 * which resource the switch ImageView was drawn from, so the test can see the switch flip and stay
 * flipped in a newly built screen. Three info rows each open WebActivity with a title and address,
 * two rows open feedback and password change, and log-out sends the app to login with the token
 * cleared.
 */
package com.zensavik;

import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zensavik.manager.OneManager;
import com.zensavik.view.ChangePasswordActivity;
import com.zensavik.view.MoreInfoActivity;
import com.zensavik.view.ResultActivity;
import com.zensavik.view.SuggestActivity;
import com.zensavik.view.WebActivity;
import com.zensavik.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTest extends AppTest {

    private static int switchImage(MoreInfoActivity more) {
        Drawable d = ((ImageView) more.findViewById(R.id.imageView4)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void settingsAndEntries() throws Exception {
        login();
        MoreInfoActivity more = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
        assertEquals("版本 v1.0", text(more, R.id.tv_vison));
        // The switch starts off and one click turns it on; a second screen built afterwards also
        // shows on, so the choice outlives the screen.
        assertEquals(R.mipmap.off, switchImage(more));
        click(more, R.id.imageView4);
        assertEquals(R.mipmap.on, switchImage(more));
        assertEquals(R.mipmap.on, switchImage(Robolectric.buildActivity(MoreInfoActivity.class).setup().get()));

        int[] pages = {R.id.linearLayout3, R.id.linearLayout4, R.id.linearLayout7};
        String[][] shown = {{"常见问题", "http://info.example/faq"}, {"协议条款", "http://info.example/terms"},
                {"关于我们", "http://info.example/about"}};
        // pages and shown run in parallel: row i must open a page titled shown[i][0] that loads
        // shown[i][1].
        for (int i = 0; i < pages.length; i++) {
            click(more, pages[i]);
            WebActivity web = next(more, WebActivity.class);
            assertEquals(shown[i][0], text(web, R.id.tv_title));
            assertEquals(shown[i][1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
        click(more, R.id.linearLayout5);
        next(more, SuggestActivity.class);
        click(more, R.id.linearLayout2);
        next(more, ChangePasswordActivity.class);

        // Log-out starts login through the application, so the application's shadow holds the
        // intent.
        click(more, R.id.textView12);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", OneManager.getToken());
    }

    @Test
    public void sendsFeedback() throws Exception {
        login();
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        assertEquals("建议与反馈", text(suggest, R.id.tv_title));
        click(suggest, R.id.textView12);
        // An empty form is refused with a toast straight away.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(suggest, R.id.editText, "希望增加夜班提醒");
        click(suggest, R.id.textView12);
        // Sending closes the form, shows the success toast and opens the result page titled as
        // submitted.
        waitFor(suggest::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals("提交成功", text(next(suggest, ResultActivity.class), R.id.tv_title));
    }

    @Test
    public void wechatEntryCloses() {
        // The entry activity is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
