/*
 * Process start-up hook that stores itself in App, sets up ImageLoader with a default placeholder
 * drawable, then initializes OneManager.
 */
package com.zensavik;

import android.app.Application;

import com.alretra.zergling.App;
import com.alretra.zergling.sunny.ImageLoader;
import com.zensavik.manager.OneManager;

public class OneApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        App.setContext(this);
        ImageLoader.init(this);
        ImageLoader.setDefaultLoading(R.drawable.pic_default);
        OneManager.init();
    }

}
