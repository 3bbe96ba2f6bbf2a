package com.zensavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;
import com.zensavik.stub.CareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric against the server stand-in, reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        // the emulated clock starts near 1970: set it to today, as a device's is
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        CareServer.start();
        CareServer.reset();
        OneManager.cleanToken();
    }

    /**
     * Lets the requests, image loads and code countdowns still running answer here, not into the
     * next test's app; each countdown's one-second sleeps are cut short, so it ends at once.
     */
    @After
    public void finishRequests() throws Exception {
        do {
            waitFor(() -> {
                Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.zensavik.view."))
                        .forEach(Thread::interrupt);
                return Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
                        && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.zensavik.manager.")
                        || f.getClassName().startsWith("com.zensavik.view.") || f.getClassName().startsWith("com.alretra.")));
            });
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Runs the main thread's posted work until done answers true; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = new Date().getTime() + 10000;
        while (new Date().getTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Logs in with the seed's caregiver through OneManager, as the login screen does.
     */
    public static void login() throws Exception {
        final boolean[] done = {false};
        OneManager.login("13000000000", "123456", new BaseListener<Object>() {
            public void onError(String msg) {
            }

            public void onFinish(Object object) {
                done[0] = true;
            }

            public void onFail() {
            }
        });
        waitFor(() -> done[0]);
    }

    public static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The activity that the given one started last, created and shown.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The file the view's image was decoded from, once a load has set it; else null.
     */
    public static String loadedFrom(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath() : null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
