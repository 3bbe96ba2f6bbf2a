/*
 * Starts the app through its manifest launcher and checks that the Application's setup ran. It
 * also checks where the login screen leads, with and without a stored token.
 */
package com.zensavik;

import android.content.Intent;
import android.view.View;

import com.alretra.zergling.App;
import com.alretra.zergling.sunny.ImageLoader;
import com.zensavik.manager.OneManager;
import com.zensavik.view.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    private LoginActivity launch() {
        // The launcher intent comes from the manifest, but the activity built is LoginActivity
        // whatever component the intent names.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zensavik");
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @Test
    public void startsOnTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof OneApp);
        // App.getContext must hand back the running Application.
        assertEquals(RuntimeEnvironment.getApplication(), App.getContext());
        assertNotNull(ReflectionHelpers.getStaticField(ImageLoader.class, "instance"));
        assertNotNull(OneManager.sp);
        LoginActivity login = launch();
        assertEquals(View.VISIBLE, login.findViewById(R.id.textView29).getVisibility());
        assertEquals("登录", text(login, R.id.textView29));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void storedTokenGoesStraightHome() {
        // apply puts the token into the in-memory preferences at once, before the login screen
        // reads it.
        OneManager.sp.edit().putString("token", "kept").apply();
        LoginActivity login = launch();
        // With a token, the login screen finishes at once and starts Home.
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
