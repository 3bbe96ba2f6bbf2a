/*
 * Sends free-text feedback through OneManager.suggest, reusing the review layout with its own
 * title, hint and a visible hotline link. The send button refuses empty text and otherwise
 * submits. On success a toast and ResultActivity follow and the screen closes. The TextWatcher
 * shows the same 15-character countdown as the review screen.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alretra.zergling.App;
import com.zensavik.R;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;
import com.umeng.common.message.Log;

public class SuggestActivity extends AppCompatActivity {
    TextView mtxtPrompt = null;
    private EditText editText = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares activity_rate with RateActivity, so the title and hint are replaced here and the
        // hotline view is made visible.
        setContentView(R.layout.activity_rate);
        ((TextView)findViewById(R.id.tv_title)).setText("建议与反馈");
        mtxtPrompt = (TextView) findViewById(R.id.txt_prompt);
        mtxtPrompt.setText("");
        View dialogView = findViewById(R.id.textView42);
        dialogView.setVisibility(View.VISIBLE);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the number in the dialer; a missing dialer makes
                // startActivity throw, which ends in a toast.
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000123456"));
                try {
                    startActivity(tel);
                } catch (Exception e) {
                    Toast.makeText(SuggestActivity.this, "电话功能异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
        editText = (EditText) findViewById(R.id.editText);
        editText.setHint("您的意见很重要，请输入您的反馈意见");
        // Attached after the hint is set; the prompt stays empty until the first text change.
        editText.addTextChangedListener(textWatcher);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.textView12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Only empty text is refused here; unlike RateActivity there is no 15-character
                // check before submitting.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(App.getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    OneManager.suggest(content, new BaseListener<Object>() {
                        @Override
                        public void onFinish(Object data) {
                            Toast.makeText(App.getContext(), "反馈成功", Toast.LENGTH_SHORT).show();
                            ResultActivity.show(SuggestActivity.this, "提交成功", "");
                            // Closing after ResultActivity is opened keeps Back from reopening the
                            // sent form.
                            SuggestActivity.this.finish();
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
            }
        });
    }

    public static void show(Activity activity) {
        Intent it = new Intent(activity, SuggestActivity.class);
        activity.startActivity(it);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TAG", "onTextChanged--------------->");
            // Counts the whole text. Below 15 it shows how many remain, and at exactly 15 it shows
            // the limit text. Past 15 nothing changes, so the limit text stays while submitting
            // still works.
            int TextCount = editText.getText().toString().length();
            if (TextCount < 15) {
                mtxtPrompt.setText("还可以输入" + (15 - TextCount) + "个字");
            } else if (TextCount == 15) {
                mtxtPrompt.setText("已经达到最大输入字数");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");

        }
    };
}
