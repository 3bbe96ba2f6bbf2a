/*
 * The first step of password recovery: the user enters a phone number, requests a code, enters it,
 * and moves on to FindPasswordConfrimActivity. The send button starts a countdown on a background
 * thread and requests the code through OneManager.sendAuthCode at the same time. The field wait is
 * shared by the click handler, the countdown thread and onDestroy; while it is positive, new
 * requests are refused. The action button only checks that both fields are non-empty and opens the
 * next screen without passing the phone number or the code.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alretra.zergling.App;
import com.zensavik.R;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;

public class FindPasswordActivity extends AppCompatActivity {

    public static void show(Activity activity) {
        Intent it = new Intent(activity, FindPasswordActivity.class);
        activity.startActivity(it);
    }

    EditText etPhone, etCode;
    TextView send;
    TextView title;
    TextView action;
    View back;
    String sentPhone;

    /**
     * Holds -1 before the first send and counts down to 0 afterwards. It is volatile so that the
     * countdown thread and the main thread see each other's writes.
     */
    volatile int wait = -1;
    /**
     * Created during construction on the main thread, so the runnables posted to it update views
     * on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        etPhone = (EditText) findViewById(R.id.textView37);
        etCode = (EditText) findViewById(R.id.textView39);
        send = (TextView) findViewById(R.id.textView47);

        back = findViewById(R.id.iv_goback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        action = (TextView) findViewById(R.id.textView51);

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (wait > 0) {
                    return;
                }
                final String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(App.getContext(), "电话为空", Toast.LENGTH_LONG).show();
                    return;
                }
                send.setSelected(true);
                // The loop decrements before each update, so the first label shows 60 and the last
                // shows 0, and the button stays blocked for about 61 seconds. Each posted runnable
                // reads wait when it runs, not when it was posted.
                wait = 61;
                new Thread() {
                    public void run() {
                        while (wait > 0) {
                            wait--;
                            try {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        send.setText("等待 " + wait + "秒");
                                    }
                                });
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs once the loop ends, either when the countdown runs out or when
                        // onDestroy sets wait to 0.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                send.setSelected(false);
                                send.setText("获取验证码");
                            }
                        });
                    }
                }.start();
                // Sent at the same moment the countdown starts; an error or network failure does
                // not stop the countdown, so the user still has to wait before retrying.
                OneManager.sendAuthCode(phone, new BaseListener<Object>() {
                    @Override
                    public void onFinish(Object data) {
                        // Records the number only after the server confirms the send.
                        sentPhone = phone;
                        Toast.makeText(App.getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                String code = etCode.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(App.getContext(), "手机为空", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(App.getContext(), "验证码为空", Toast.LENGTH_LONG).show();
                } else {
                    // Starts the confirmation screen with no extras.
                    startActivity(new Intent(FindPasswordActivity.this, FindPasswordConfrimActivity.class));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the countdown, so its thread stops with the screen.
        wait = 0;
        super.onDestroy();
    }

    private void showSuccess() {
        title.setText("修改成功");
        back.setVisibility(View.GONE);
        action.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_success).setVisibility(View.VISIBLE);
    }

}
