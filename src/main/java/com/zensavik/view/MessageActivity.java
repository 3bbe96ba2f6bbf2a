/*
 * Shows a single message. A Message passed as a serializable extra under "MESSAGE" fills the
 * toolbar title and the message title and body; when the screen is started through the overload
 * without a message, it keeps its layout's default texts.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zensavik.R;
import com.zensavik.model.Message;

public class MessageActivity extends AppCompatActivity {

    public static void show(Activity activity, Message message) {
        Intent it = new Intent(activity, MessageActivity.class);
        // The key must match the one read in onCreate, which reads the value back with
        // getSerializableExtra.
        it.putExtra("MESSAGE", message);
        activity.startActivity(it);
    }

    public static void show(Activity activity) {
        Intent it = new Intent(activity, MessageActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        Message message = (Message) getIntent().getSerializableExtra("MESSAGE");
        // This is null when the screen was opened through the no-argument show.
        if (message != null) {
            title.setText(message.title);
            TextView msgTitle = (TextView) findViewById(R.id.textView73);
            TextView msgContent = (TextView) findViewById(R.id.textView74);
            msgTitle.setText(message.title);
            msgContent.setText(message.content);
        }
    }

}
