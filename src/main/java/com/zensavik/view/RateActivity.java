/*
 * Collects a short review for one order and submits it through OneManager.commit. show puts the
 * order into the Intent, and onCreate reads it back and wires the send button. The TextWatcher
 * keeps a countdown prompt toward the 15-character limit. On success the returned order becomes
 * OneManager.cache, ResultActivity opens and this screen closes.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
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
import com.zensavik.model.OrderInfo;
import com.umeng.common.message.Log;

public class RateActivity extends AppCompatActivity {

    EditText editText;
    /**
     * Read from the Intent in onCreate; the send handler uses only its orderID.
     */
    OrderInfo orderInfo;

    public static void show(Activity activity, OrderInfo orderInfo) {
        Intent it = new Intent(activity, RateActivity.class);
        // Stored under "OrderInfo" and read back with getSerializableExtra, so the key and the
        // Serializable form must match on both sides.
        it.putExtra("OrderInfo", orderInfo);
        activity.startActivity(it);
    }

    TextView mtxtPrompt = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(textWatcher);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cache is replaced only when the review is sent, so leaving without submitting
        // keeps the order as it was.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
        mtxtPrompt = (TextView) findViewById(R.id.txt_prompt);
        // Starts empty; the countdown appears with the first text change.
        mtxtPrompt.setText("");

        findViewById(R.id.textView12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Length is checked before emptiness and counted in UTF-16 units: 16 characters
                // are rejected, 15 are accepted, and an empty box falls through to the next check.
                if (content.length() > 15) {
                    Toast.makeText(App.getContext(), "评价内容不能超过15个字", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(App.getContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        OneManager.commit(orderInfo.orderID, content, new BaseListener<OrderInfo>() {
                            @Override
                            public void onFinish(OrderInfo data) {
                                // Storing the returned order is what lets OrderDetailActivity show
                                // the reviewed state when it resumes.
                                OneManager.cache = data;
                                ResultActivity.show(RateActivity.this, "感谢评价", "");
                                // Finishing here keeps Back from returning to the form after
                                // ResultActivity.
                                RateActivity.this.finish();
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
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAG", "beforeTextChanged--------------->");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("TAG", "onTextChanged--------------->");
            // Counts the whole EditText text. 10 characters show 5 remaining and 15 show the limit
            // text. Above 15 neither branch runs, so the limit text stays.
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
