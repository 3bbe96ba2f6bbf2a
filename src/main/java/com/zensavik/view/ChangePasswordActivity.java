/*
 * Lets a user reset a password with a phone number and an SMS code. The send button checks the
 * phone, starts a 61-second countdown on a background thread that updates its label through the
 * UI-thread handler, and asks OneManager.sendAuthCode for a code. The action button checks phone,
 * code and the two password fields, then calls OneManager.setPassword and, on success, switches
 * the screen to its success state. The countdown thread and the UI share the volatile wait field,
 * which onDestroy zeroes to end the loop. The phone field is prefilled from the JSON stored under
 * MY_INFO.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alretra.zergling.App;
import com.zensavik.R;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;

import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Starts this screen from the given activity; no extras are passed.
     */
    public static void show(Activity activity) {
        Intent it = new Intent(activity, ChangePasswordActivity.class);
        activity.startActivity(it);
    }

    /**
     * Static, so one reference is shared by every instance and reassigned in each onCreate.
     */
    public static SharedPreferences sp;
    EditText etPhone, etCode, etPassword,etPasswordAgain;
    TextView send,action;
    TextView mTxttitle = null;
    TextView mTxtFinish = null;
    View back;
 /**
  * Set only when sendAuthCode reports success, holding the phone the code went to.
  */
 String sentPhone;

    /**
     * Seconds left in the countdown: -1 before any send, above zero while counting. It is volatile
     * because the countdown thread writes it and the UI thread reads it.
     */
    volatile int wait = -1;
    /**
     * Created with the activity on the main thread, so posted runnables run there and may touch
     * views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        etPhone = (EditText) findViewById(R.id.textView37);
        etCode = (EditText) findViewById(R.id.textView39);
        // Returning true consumes Enter key events so they take no effect; IME actions arrive with
        // a null event and fall through to default handling.
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    return false;
                }
                int i = event.getKeyCode();
                if (i == KeyEvent.KEYCODE_ENTER) {
                    return true; // 过滤回车键
                } else {
                    return false;
                }
            }
        });
        etPassword = (EditText) findViewById(R.id.textView43);
        // Same Enter filter as etCode.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    return false;
                }
                int i = event.getKeyCode();
                if (i == KeyEvent.KEYCODE_ENTER) {
                    return true; // 过滤回车键
                } else {
                    return false;
                }
            }
        });


        etPasswordAgain= (EditText) findViewById(R.id.textView45);
        // Same Enter filter as etCode.
        etPasswordAgain.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    return false;
                }
                int i = event.getKeyCode();
                if (i == KeyEvent.KEYCODE_ENTER) {
                    return true; // 过滤回车键
                } else {
                    return false;
                }
            }
        });
        send = (TextView) findViewById(R.id.textView47);
        back=findViewById(R.id.iv_goback);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });

        action = (TextView) findViewById(R.id.textView46);

        mTxttitle = (TextView) findViewById(R.id.tv_title);
        mTxtFinish = (TextView) findViewById(R.id.textView42);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a running countdown are ignored, so only one countdown thread and
                // one send request run at a time.
                if (wait > 0) {
                    return;
                }

                // The trimmed phone must have at least 11 characters and start with '1': "12345"
                // fails the length check, and "23456789012" fails the prefix check.
                final String phone = etPhone.getText().toString();
                //检查手机号码
                if (phone.trim().length() < 11) {
                    Toast.makeText(App.getContext(), "手机号码长度错误，请输入11位手机号码", Toast.LENGTH_LONG).show();
                    return;
                } else if (phone.trim().length() > 2&&!phone.trim().substring(0,1).contains("1")) {
                    Toast.makeText(App.getContext(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(phone)){
                    Toast.makeText(App.getContext(), "电话号码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                send.setSelected(true);
                // The thread decrements before posting, so the first label usually reads 60, and
                // the last reads 0 just before the label is reset.
                wait = 61;
                new Thread() {
                    @Override
                    public void run() {
                        // Each pass decrements, posts a label update and sleeps 1000 ms. The loop
                        // ends when wait reaches 0, either by counting down or because onDestroy
                        // set it.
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
                                // An interrupt only prints the trace; the loop keeps counting.
                                e.printStackTrace();
                            }
                        }
                        // Once the loop ends, the button is unselected and its label restored on
                        // the UI thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                send.setSelected(false);
                                send.setText("获取验证码");
                            }
                        });

                    }
                }.start();

                // The request goes out as soon as the countdown starts, and the countdown is not
                // cancelled on error or failure, so a retry waits for the full period.
                OneManager.sendAuthCode(phone, new BaseListener<Object>() {
                    @Override
                    public void onFinish(Object data) {
                        sentPhone=phone;
                        Toast.makeText(App.getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(String message) {
                        // Any error text containing "500" gets a generic SMS failure toast; other
                        // text is shown as it came.
                        if (message.contains("500")){
                            Toast.makeText(App.getContext(), "发送短信失败", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                        }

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
                // Checks run in order and the first failure shows a toast and stops: phone not
                // blank, at least 11 characters, starts with '1', code not empty, trimmed password
                // at least 6 characters, password and repeat not empty, both equal. For example, "
                // abc  " trims to 3 characters and fails the length check.
                String phone = etPhone.getText().toString();
                String code = etCode.getText().toString();
                String password = etPassword.getText().toString();
                String passwordAgain = etPasswordAgain.getText().toString();
                if (TextUtils.isEmpty(phone.trim())){
                    Toast.makeText(App.getContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (phone.trim().length() < 11) {
                    Toast.makeText(App.getContext(), "手机号码长度错误，请输入11位手机号码", Toast.LENGTH_LONG).show();
                    return;
                } else if (phone.trim().length() > 2&&!phone.trim().substring(0,1).contains("1")) {
                    Toast.makeText(App.getContext(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                    return;
                }
                 // The code is only checked for emptiness, so whitespace alone passes.
                 if (TextUtils.isEmpty(code)){
                    Toast.makeText(App.getContext(), "验证码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }else  if (password.trim().length() < 6) {
                     Toast.makeText(App.getContext(), "密码不能少于6位", Toast.LENGTH_LONG).show();
                     return;
                 }

                if (TextUtils.isEmpty(password)){
                    Toast.makeText(App.getContext(), "新密码为不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(passwordAgain)){
                    Toast.makeText(App.getContext(), "重复密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // The untrimmed texts are compared, so "abcdef" and "abcdef " count as different.
                if (!password.equals(passwordAgain)){
                    Toast.makeText(App.getContext(), "两次密码输入不一致", Toast.LENGTH_LONG).show();
                    return;
                }

                // Argument order is phone, password, code; the untrimmed password is sent.
                OneManager.setPassword(phone,password,code, new BaseListener<Object>() {
                    @Override
                    public void onFinish(Object data) {
                        Toast.makeText(App.getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        showSuccess();
                    }

                    @Override
                    public void onError(String message) {
                        // Error text containing "204" gets a toast asking the user to check phone
                        // and code.
                        if (message.contains("204")){
                            Toast.makeText(App.getContext(), "修改不成功，请检查手机号或验证码是否正确！", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(App.getContext(), "修改不成功，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // When nothing is stored, the empty default fails to parse, the exception is swallowed and
        // the phone field stays empty; optString yields an empty string if the key is absent.
        sp = App.getContext().getSharedPreferences("ZM", MODE_PRIVATE);
        String js = sp.getString("MY_INFO", "");
        try {
            final JSONObject jo = new JSONObject(js);
            etPhone.setText(jo.optString("phone"));
        }catch (Exception e){

        }

    }

    /**
     * The countdown thread may still be sleeping and sees the zero on its next check, up to a
     * second later.
     */
    @Override
    protected void onDestroy() {
        // Ends the countdown, so its thread stops with the screen.
        wait = 0;
        super.onDestroy();
    }

    /**
     * Switches to the success state: new title, back arrow hidden, success panel shown, and the
     * finish text closes the screen.
     */
    private void showSuccess(){
        mTxttitle.setText("修改成功");
        back.setVisibility(View.GONE);
        action.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_success).setVisibility(View.VISIBLE);

        mTxtFinish.setVisibility(View.VISIBLE);
        mTxtFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });

    }
}
