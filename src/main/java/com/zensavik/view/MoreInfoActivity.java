/*
 * A settings screen with five parts: a switch for a flag kept by OneManager, shown as an on or off
 * image; logout; links to the change-password and suggestion screens; three web pages opened in
 * WebActivity; and the app's version name. Each row only starts another screen or calls
 * OneManager, and no result comes back to this activity.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensavik.R;
import com.zensavik.manager.OneManager;

public class MoreInfoActivity extends AppCompatActivity {

    public static void show(Activity activity) {
        Intent it = new Intent(activity, MoreInfoActivity.class);
        activity.startActivity(it);
    }

    ImageView ivSwitch;
    View llChangePassword, llFaq, llTerms, llSuggest, llAbout, tvLogout;
    /**
     * Static, so it is shared by every instance, but onCreate reloads it from OneManager each time
     * the screen opens.
     */
    static boolean sm;
    TextView mtxtVersion = null;     //当前应用版本显示view

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivSwitch = (ImageView) findViewById(R.id.imageView4);

        llChangePassword = findViewById(R.id.linearLayout2);
        llFaq = findViewById(R.id.linearLayout3);
        llTerms = findViewById(R.id.linearLayout4);
        llSuggest = findViewById(R.id.linearLayout5);
        llAbout = findViewById(R.id.linearLayout7);
        tvLogout = findViewById(R.id.textView12);

        sm = OneManager.getSM();
        ivSwitch.setImageResource(sm ? R.mipmap.on : R.mipmap.off);
        ivSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the local value, updates the image, and then stores the new value through
                // setSM.
                sm = !sm;
                ivSwitch.setImageResource(sm ? R.mipmap.on : R.mipmap.off);
                OneManager.setSM(sm);
            }
        });
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only calls OneManager.logout; this handler does not finish the screen.
                OneManager.logout();
            }
        });
        llChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.show(MoreInfoActivity.this);
            }
        });
        llFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each web row passes a page title and an address to WebActivity.
                WebActivity.show(MoreInfoActivity.this, "常见问题", "http://info.example/faq");
            }
        });
        llTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.show(MoreInfoActivity.this, "协议条款", "http://info.example/terms");
            }
        });
        llSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestActivity.show(MoreInfoActivity.this);
            }
        });
        llAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.show(MoreInfoActivity.this, "关于我们", "http://info.example/about");
            }
        });


        mtxtVersion = (TextView) findViewById(R.id.tv_vison);
        // getVersionName declares Exception. On failure only the stack trace is printed and the
        // text view keeps its layout text.
        try {
            mtxtVersion.setText("版本 v" + getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取当前应用的版本名
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // Flag 0 asks for no extra package details; string concatenation turns a null versionName
        // into the text "null".
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }


}
