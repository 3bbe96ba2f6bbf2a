// Stand-in for the Umeng social SDK's WeChat callback screen, which no registry serves: WeChat's
// sign-in and share answers are not rebuilt here, so the screen only closes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
