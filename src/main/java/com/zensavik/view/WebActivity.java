/*
 * Opens a page in a WebView under a title; show passes both through the intent, and the back arrow
 * closes the screen.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensavik.R;

public class WebActivity extends AppCompatActivity {

    public static void show(Activity activity, String title, String url) {
        Intent it = new Intent(activity, WebActivity.class);
        it.putExtra("TITLE", title);
        // The "TITLE" and "URL" keys must match the ones onCreate reads back.
        it.putExtra("URL", url);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the back arrow, the title text and the WebView found by id below.
        setContentView(R.layout.activity_web);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TITLE"));
        ((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("URL"));
    }
}
