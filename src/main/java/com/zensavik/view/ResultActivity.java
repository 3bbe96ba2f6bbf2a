/*
 * Shows a title and a text passed in by show, and closes when the back arrow is tapped.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zensavik.R;

/**
 * The outcome of an action: a title and a text, such as the customer's phone after accepting.
 */
public class ResultActivity extends AppCompatActivity {

    public static void show(Activity activity, String title, String text) {
        Intent it = new Intent(activity, ResultActivity.class);
        // The "TITLE" and "TEXT" keys must match the ones onCreate reads; an absent extra reads
        // back as null.
        it.putExtra("TITLE", title);
        it.putExtra("TEXT", text);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to the screen that called show.
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TITLE"));
        ((TextView) findViewById(R.id.tv_text)).setText(getIntent().getStringExtra("TEXT"));
    }
}
