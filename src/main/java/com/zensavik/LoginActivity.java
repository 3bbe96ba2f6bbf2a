/*
 * Login screen that prefills the saved phone number, checks the input, sends the credentials to
 * OneManager.login and opens HomeActivity on success. onStart skips the screen whenever OneManager
 * already holds a non-empty token. The static show clears that token first, then restarts the task
 * with this screen as its only root. The forgot-password and hotline texts share a touch listener
 * that restyles and fades them while pressed, and the hotline opens the phone dialer.
 */
package com.zensavik;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alretra.zergling.App;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;
import com.zensavik.view.ChangePasswordActivity;
import com.zensavik.view.HomeActivity;
import com.zensavik.view.common.NiftyProgressBar;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Assigned from App's context on every onCreate, so it stays null until the first one runs.
     */
    public static SharedPreferences sp ;

    private NiftyProgressBar mProgressbar;
    public static void show(Context c) {
        OneManager.cleanToken();
        // 清空任务栈，以登录页作为新的根页面
        Intent intentToBeNewRoot = new Intent(c, LoginActivity.class);
        ComponentName cn = intentToBeNewRoot.getComponent();
        Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
        c.startActivity(mainIntent);
    }

    /**
     * Returning false leaves the event unconsumed, so the click listeners set later still fire. A
     * press swaps in the pressed text style and fades alpha from 1 to 0.5 over 500 ms; release or
     * cancel restores the up style.
     */
    private View.OnTouchListener TextTouchStyle = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            TextView tv = (TextView) view;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    tv.setTextAppearance(getApplicationContext(), R.style.Text_Pressed_Style);
                    AnimationSet animationSet = new AnimationSet(true);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.5f);
                    alphaAnimation.setDuration(500);
                    animationSet.addAnimation(alphaAnimation);
                    tv.startAnimation(animationSet);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    tv.setTextAppearance(getApplicationContext(), R.style.Text_UP_Style);
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };
    EditText etPhone;
    EditText etPassword;
    View btnForgetPassword;
    View btnLogin;
    View btnHotline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etPhone = (EditText)findViewById(R.id.textView19);
        etPassword = (EditText)findViewById(R.id.textView21);

        btnForgetPassword = findViewById(R.id.textView28);

        btnLogin = findViewById(R.id.textView29);
        btnHotline = findViewById(R.id.textView30);

        btnForgetPassword.setOnTouchListener(TextTouchStyle);
        btnHotline.setOnTouchListener(TextTouchStyle);

        // When MY_INFO is absent, the empty default makes the JSONObject constructor throw, so jo
        // stays null and both fields keep their layout contents.
        sp = App.getContext().getSharedPreferences("ZM", MODE_PRIVATE);
        String js = sp.getString("MY_INFO","");
        JSONObject jo = null;
        try{
            jo = new JSONObject(js);
        }
        catch (Exception e) {

        }
        if (jo != null) {
            // optString returns an empty string for a missing key, which leads to the else branch.
            String phone = jo.optString("phone");
            if (phone.length() > 0) {
                etPhone.setText(phone);
                etPassword.setFocusable(true);
                etPassword.requestFocus();
            }
            else {
                // No saved phone: both fields start empty, with no account filled in.
                etPhone.setText("");
                etPassword.setText("");
            }
        }

        // Built once and reused for every attempt; each callback below dismisses it before doing
        // anything else.
        mProgressbar = NiftyProgressBar.newInstance(LoginActivity.this)
                .withMessage("正在登录...");

        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.show(LoginActivity.this);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etPhone.getText().toString();
                String password = etPassword.getText().toString();

                // The phone is checked before the password, so at most one toast shows per tap.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(LoginActivity.this,"手机号不能为空",Toast.LENGTH_LONG).show();
                }
                else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this,"密码不能为空",Toast.LENGTH_LONG).show();
                }
                else {
                    mProgressbar.show();
                    OneManager.login(name, password, new BaseListener<Object>() {
                        @Override
                        public void onFinish(Object data) {
                            mProgressbar.dismiss();
                            // This screen is finished after HomeActivity starts, so going back
                            // from home does not return here.
                            LoginActivity.this.startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            LoginActivity.this.finish();
                        }

                        @Override
                        public void onError(String message) {
                            mProgressbar.dismiss();
                            // Messages containing 500 or 204 get a generic retry text; any other
                            // message is shown exactly as received.
                            if (message.contains("500")) {
                                Toast.makeText(LoginActivity.this,"登录失败，请重试!",Toast.LENGTH_LONG).show();
                            }
                            else if(message.contains("204")) {
                                Toast.makeText(LoginActivity.this,"登录失败，请重试!",Toast.LENGTH_LONG).show();
                            }
                            else
                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFail() {
                            // onFail carries no message and is always shown as a network error.
                            mProgressbar.dismiss();
                            Toast.makeText(LoginActivity.this,"网络错误",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        btnHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // If no app can handle it, startActivity throws and the toast is shown instead.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                try {
                    LoginActivity.this.startActivity(intent);
                }
                catch (Exception e) {
                    Toast.makeText(LoginActivity.this,"电话功能异常",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns to this screen, so a stored token bypasses login.
        // show clears the token beforehand, so a logout does not bounce straight back to
        // HomeActivity.
        if (!TextUtils.isEmpty(OneManager.getToken())) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }
}
