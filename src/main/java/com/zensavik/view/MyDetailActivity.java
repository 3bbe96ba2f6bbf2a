/*
 * Shows a nursing profile as read-only text and offers links to two edit screens. onCreate binds
 * the views and wires the links; onResume fetches the profile through OneManager.getMyInfo and
 * writes each JSON field into its view, turning coded values into Chinese labels. Because the
 * fetch runs on every resume, returning from either editor shows the edited data. A shared touch
 * listener gives the links pressed feedback without stopping their click listeners.
 */
package com.zensavik.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.alretra.zergling.sunny.ImageLoader;
import com.zensavik.R;
import com.zensavik.customwidget.RoundImageView;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.OneManager;
import com.zensavik.model.Specialty;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDetailActivity extends AppCompatActivity {

    public static void show(Activity activity) {
        Intent it = new Intent(activity, MyDetailActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Bound here because Android always runs onCreate before onResume, whose fetch callback
        // writes into these views.
        nameText = (TextView) findViewById(R.id.textView53);
        gradeText = (TextView) findViewById(R.id.textView56);
        phoneText = (TextView) findViewById(R.id.textView57);
        ivICON = (RoundImageView) findViewById(R.id.imageView3);

        nativeProvinceText = (TextView) findViewById(R.id.textView85);
        genderText = (TextView) findViewById(R.id.textView91);
        nationText = (TextView) findViewById(R.id.textView86);
        ageText = (TextView) findViewById(R.id.textView92);
        educationText = (TextView) findViewById(R.id.textView87);
        nursingYearsText = (TextView) findViewById(R.id.textView93);
        idNumberText = (TextView) findViewById(R.id.textView88);
        tv_language = (TextView) findViewById(R.id.textView89);
        characterText = (TextView) findViewById(R.id.textView90);
        addressText = (TextView) findViewById(R.id.textView97);
        servingDistrictsText = (TextView) findViewById(R.id.textView98);
        servingHospitalsText = (TextView) findViewById(R.id.textView99);
        skillCertText = (TextView) findViewById(R.id.textView104);
        specialtyText = (TextView) findViewById(R.id.textView106);
        careCaseText = (TextView) findViewById(R.id.textView107);

        // Opens the area editor; the changed data appears when onResume fetches the profile again
        // on return.
        findViewById(R.id.textView95).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditAreaActivity.show(MyDetailActivity.this);
            }
        });
        // Touch feedback is added next to the click listener; TextTouchStyle returns false, so the
        // click still fires.
        findViewById(R.id.textView95).setOnTouchListener(TextTouchStyle);

        // Opens the experience editor, with the same touch feedback and refresh on return as the
        // area link.
        findViewById(R.id.textView102).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditExpActivity.show(MyDetailActivity.this);
            }
        });
        findViewById(R.id.textView102).setOnTouchListener(TextTouchStyle);
    }

    /**
     * Assigned in onCreate and filled by the onResume fetch callback.
     */
    TextView nameText;
    TextView gradeText;
    TextView phoneText;
    TextView nativeProvinceText;
    TextView genderText;
    TextView nationText;
    TextView ageText;
    TextView educationText;
    TextView nursingYearsText;
    TextView idNumberText;
    TextView characterText;
    TextView addressText;
    TextView servingDistrictsText;
    TextView servingHospitalsText;
    TextView skillCertText;
    TextView specialtyText;
    TextView careCaseText;
    TextView tv_language;
    RoundImageView ivICON;

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DDAI", "onResume getMyInfo");
        // Fetched on every resume rather than once, so edits made in the editor screens show up
        // after returning.
        OneManager.getMyInfo(false, new BaseListener<JSONObject>() {
            @Override
            public void onFinish(JSONObject jo) {
                if (jo != null) {
                    String name = jo.optString("name");
                    String grade = jo.optString("grade");
                    // Known grade codes become labels with a prefix; any other value, including an
                    // empty one, is shown raw without the prefix.
                    if (grade.equals("primary")) {
                        grade = "等级：高级护理师";
                    } else if (grade.equals("secondary")) {
                        grade = "等级：中级护理师";
                    } else if (grade.equals("tertiary")) {
                        grade = "等级：初级护理师";
                    }
                    String phone = "电话：" + jo.optString("phone");
                    String icon = jo.optString("standard_photo_image_url");
                    nameText.setText(name);
                    gradeText.setText(grade);
                    phoneText.setText(phone);
                    ImageLoader.loadRemote(icon, ivICON);

                    // 籍贯
                    JSONObject jo1 = jo.optJSONObject("native_province");
                    // optJSONObject returns null when native_province is missing or not an
                    // object; the field then shows empty.
                    nativeProvinceText.setText(jo1 == null ? "" : jo1.optString("name"));
                    // 性别
                    genderText.setText(jo.optString("gender").equalsIgnoreCase("male") ? "男" : "女");
                    // 民族
                    nationText.setText(jo.optString("nation"));
                    // 年龄
                    ageText.setText(jo.optString("age") + " 岁");
                    // 学历
                    String edu = jo.optString("educational_background");
                    // Known education codes map to labels; an unknown or missing code leaves the
                    // field empty.
                    String eduv = "";
                    if (edu.equals("bachelor")) {
                        eduv = "本科";
                    } else if (edu.equals("junior_college")) {
                        eduv = "专科";
                    } else if (edu.equals("high_school")) {
                        eduv = "高中";
                    } else if (edu.equals("junior_school")) {
                        eduv = "初中";
                    } else if (edu.equals("primary_school")) {
                        eduv = "小学";
                    }
                    educationText.setText(eduv);
                    // 护龄
                    nursingYearsText.setText(jo.optString("nursing_experience_age") + " 年");
                    // 身份证号
                    idNumberText.setText(jo.optString("id_number"));
                    //语言
                    tv_language.setText(jo.optString("language"));
                    // 性格描述
                    characterText.setText(jo.optString("character_description"));
                    // 家庭详细地址
                    addressText.setText(jo.optString("detailed_address"));

                    // Each list is joined into one line with 、 between names: two districts named
                    // A and B give "A、B". The trailing separator is dropped only when the array
                    // has entries, and a missing array leaves the field empty.
                    JSONArray bJA = jo.optJSONArray("serving_districts");
                    JSONArray hJA = jo.optJSONArray("serving_hospitals");
                    StringBuilder builder = new StringBuilder();
                    if (bJA != null) {
                        int l = bJA.length();
                        for (int i = 0; i < l; i++) {
                            JSONObject bJO = bJA.optJSONObject(i);
                            builder.append(bJO.optString("name"));
                            builder.append("、");
                        }
                        if (l > 0) builder.deleteCharAt(builder.length() - 1);
                    }
                    // 服务区域
                    servingDistrictsText.setText(builder.toString());
                    // A fresh builder is used because the district text has already been taken
                    // from the old one.
                    builder = new StringBuilder();
                    if (hJA != null) {
                        int l = hJA.length();
                        for (int i = 0; i < l; i++) {
                            JSONObject bJO = hJA.optJSONObject(i);
                            builder.append(bJO.optString("name"));
                            builder.append("、");
                        }
                        if (l > 0) builder.deleteCharAt(builder.length() - 1);
                    }
                    // 服务医院
                    servingHospitalsText.setText(builder.toString());
                    // 技能证书
                    skillCertText.setText(jo.optString("skill_certificate_text"));
                    // The specialty field is a comma-separated list of codes; each code is mapped
                    // through Specialty.getSpecialtyCHS and the mapped names are joined with
                    // commas again.
                    String specialty = jo.optString("specialty");
                    StringBuilder sbcs = new StringBuilder();
                    if (!TextUtils.isEmpty(specialty)) {
                        String[] sarray = specialty.split(",");
                        for (String s : sarray) {
                            sbcs.append(Specialty.getSpecialtyCHS(s));
                            sbcs.append(",");
                        }
                    }
                    // Drops the trailing comma left by the loop, so codes a and b give two mapped
                    // names with a single comma between them.
                    if(sbcs.length()>1){
                        sbcs.deleteCharAt(sbcs.length()-1);
                    }
                    // 专长描述
                    specialtyText.setText(sbcs.toString());

                    // 经历
                    JSONArray ja = jo.optJSONArray("care_case");
                    // Each care case becomes its own line: the year, 年 only when the year is
                    // non-empty, then the description, so an entry without a year shows only its
                    // description. Every line, the last one included, ends with a newline.
                    builder = new StringBuilder();
                    if (ja != null) {
                        int l = ja.length();
                        for (int i = 0; i < l; i++) {
                            JSONObject cjo = ja.optJSONObject(i);
                            builder.append(cjo.optString("year"));
                            if(cjo.optString("year").length() > 0){
                                builder.append("年");
                            }
                            builder.append(cjo.optString("description"));
                            builder.append("\n");
                        }
                    }
                    // 我的护理经历
                    careCaseText.setText(builder.toString());
                }
            }

            // Errors and failures are ignored: the views keep what they showed before, which on
            // first open is the layout's own text.
            @Override
            public void onError(String message) {

            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Press feedback for the text links. On press it applies the pressed style and fades to half
     * opacity over 500 ms. On release or cancel it restores the normal style.
     */
    private View.OnTouchListener TextTouchStyle = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView tv = (TextView) v;
            // Only DOWN, UP and CANCEL are handled. Other actions leave the style unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tv.setTextAppearance(getApplicationContext(), R.style.Text_Pressed_Style);
                    AnimationSet animationSet = new AnimationSet(true);
                    // The fade is not kept after it ends, since fillAfter is not set on the set,
                    // so the text returns to full opacity after 500 ms even while still pressed.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5F);
                    alphaAnimation.setDuration(500);
                    animationSet.addAnimation(alphaAnimation);
                    tv.startAnimation(animationSet);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    tv.setTextAppearance(getApplicationContext(), R.style.Text_UP_Style);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs and the click listener fires on release.
            return false;
        }
    };

}
