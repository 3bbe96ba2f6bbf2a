/*
 * Displays the password-recovery confirmation layout; its only behaviour is the back button, which
 * finishes the activity.
 */
package com.zensavik.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zensavik.R;

public class FindPasswordConfrimActivity extends AppCompatActivity {

    private View btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword_confrim);

        btn_back = findViewById(R.id.iv_goback);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordConfrimActivity.this.finish();
            }
        });

    }
}
