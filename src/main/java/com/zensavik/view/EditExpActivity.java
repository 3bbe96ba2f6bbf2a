/*
 * A screen for editing the user's care profile, which has three parts: a free-text skill
 * certificate, a set of specialties chosen from four labels, and a list of case entries. onCreate
 * loads the current values from OneManager.getMyInfo. It turns the stored specialty codes into
 * labels with Specialty.getSpecialtyCHS, turns each case object into one text line, and builds one
 * editable row per case. The working specialty choice lives only in the labels' selected flags:
 * the overlay list toggles them, OK and Cancel copy them into tvSpecialty, and Save reads them
 * again together with the non-empty case rows and sends everything through OneManager.editExp. The
 * certificate image is downloaded into skill.jpeg in the app's files directory and shown after a
 * delay, while a newly picked image is compressed and uploaded separately through
 * OneManager.uploadImage.
 */
package com.zensavik.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alretra.zergling.App;
import com.zensavik.R;
import com.zensavik.manager.BaseListener;
import com.zensavik.manager.BitmapUtils;
import com.zensavik.manager.OneManager;
import com.zensavik.manager.Util;
import com.zensavik.model.Specialty;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditExpActivity extends AppCompatActivity {

    public static void show(Activity activity) {
        Intent it = new Intent(activity, EditExpActivity.class);
        activity.startActivity(it);
    }

    View btAdd, btSave, btUpload, btOK, btCancel;
    View rlList;
    TextView tvDailyCare, tvRehabCare, tvPostoperativeCare, tvOtherCare;
    LayoutInflater layoutInflater;
    TextView tvSpecialty;
    LinearLayout llCases;
    EditText mtext_skill;
    /**
     * The four labels in a fixed order; their selected flags are the only record of the current
     * choice, and showChoice, reset, Save and ReturnSelectedCount all read them in this order.
     */
    ArrayList<TextView> specialtyViews = new ArrayList<>();
    /**
     * Holds one EditText per case row on screen. getCaseView appends to it and the delete dialog
     * removes from it. Save reads it in creation order, which can differ from display order
     * because btAdd inserts new rows at the top.
     */
    ArrayList<EditText> editTexts = new ArrayList<>();
    /**
     * Case texts built once from the server data in onCreate and used only to create the initial
     * rows.
     */
    ArrayList<String> savedCases = new ArrayList<>();
    /**
     * Chinese labels of the specialties stored on the server. Only onCreate fills this list, so
     * reset always restores the loaded choice.
     */
    ArrayList<String> savedSpecialties = new ArrayList<>();

    /**
     * Local path of the last picked image; the upload success callback decodes this original file,
     * not the compressed copy.
     */
    private String ImageFilepath;
    /**
     * Request code for the image picker; onActivityResult checks only the result code, not this
     * value.
     */
    private static final int ACTION_PHOTO = 1;
    ImageView mImgFileView = null;


    /**
     * The app's private files directory and skill.jpeg inside it, which is where the certificate
     * download is written and the file the delayed display checks.
     */
    File  filesDir, skillFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_exp);
        layoutInflater = LayoutInflater.from(this);
        mtext_skill = (EditText) findViewById(R.id.textView85);
        tvSpecialty = (TextView) findViewById(R.id.textView86);
        llCases = (LinearLayout) findViewById(R.id.linearLayout8);
        btSave = findViewById(R.id.textView114);
        rlList = findViewById(R.id.rl_list);
        btCancel = findViewById(R.id.textView110);
        btOK = findViewById(R.id.textView111);
        btUpload = findViewById(R.id.textView109);
        btAdd = findViewById(R.id.textView113);
        tvDailyCare = (TextView) findViewById(R.id.textView115);
        tvRehabCare = (TextView) findViewById(R.id.textView116);
        tvPostoperativeCare = (TextView) findViewById(R.id.textView117);
        tvOtherCare = (TextView) findViewById(R.id.textView118);

        mImgFileView = (ImageView) findViewById(R.id.imgview_skill);



        // These labels are also data. Save maps them to codes with Specialty.getSpecialtyEN, and
        // reset matches them against savedSpecialties, so renaming a label changes what is saved and
        // what is preselected.
        tvDailyCare.setText("慢病日常护理");
        tvRehabCare.setText("慢病康复护理");
        tvPostoperativeCare.setText("医院术后护理");
        tvOtherCare.setText("其他护理专业");
        specialtyViews.add(tvDailyCare);
        specialtyViews.add(tvRehabCare);
        specialtyViews.add(tvPostoperativeCare);
        specialtyViews.add(tvOtherCare);

        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only marks the choice in the list; tvSpecialty shows it only after OK
                // runs showChoice.
                v.setSelected(!v.isSelected());
            }
        };

        tvDailyCare.setOnClickListener(toggle);
        tvRehabCare.setOnClickListener(toggle);
        tvPostoperativeCare.setOnClickListener(toggle);
        tvOtherCare.setOnClickListener(toggle);
        // consumes clicks so they do not reach the views behind the list
        rlList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        tvSpecialty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftInput(EditExpActivity.this);
                rlList.setVisibility(View.VISIBLE);
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the choice loaded from the server, not the last choice confirmed
                // with OK, and shows it in tvSpecialty.
                reset();
                showChoice();
                rlList.setVisibility(View.GONE);
            }
        });
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoice();
                rlList.setVisibility(View.GONE);
            }
        });
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty rows are skipped, so a blank row added with btAdd sends nothing.
                final ArrayList<String> cases = new ArrayList<>();
                for (EditText et : editTexts) {
                    String s = et.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        cases.add(s);
                    }
                }
                // Joins the codes of the selected labels with commas in label order. For example,
                // with the first and third labels selected, this gives "codeA,codeB," before the
                // trailing comma is removed below. With nothing selected the result is an empty
                // string.
                StringBuilder builder = new StringBuilder();
                for (TextView tv : specialtyViews) {
                    if (tv.isSelected()) {
                        builder.append(Specialty.getSpecialtyEN(tv.getText().toString()));
                        builder.append(",");
                    }
                }
                if (builder.length() > 1) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                // Sends the cases, the specialty codes and the certificate text. Only success
                // closes the screen; on error or network failure the activity stays open with the
                // edits intact.
                OneManager.editExp(cases, builder.toString(), mtext_skill.getText().toString(), new BaseListener<Object>() {
                    @Override
                    public void onFinish(Object data) {
                        Toast.makeText(App.getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        Log.d("DDAI", "onFinish = " + data);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                        Log.d("DDAI", "onError = " + message);
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(App.getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        btUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doPick();


            }
        });
        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llCases.addView(getCaseView(""), 0);
            }
        });

        // optString returns an empty string for missing keys, so absent fields show as empty text
        // or produce no rows.
        final JSONObject jo = OneManager.getMyInfo();

        String specialty = jo.optString("specialty");
        // Each case becomes year + "年" + description, so year "5" with description "abc" gives
        // "5年abc". An empty year leaves the description alone.
        JSONArray ja = jo.optJSONArray("care_case");
        if (ja != null) {
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                JSONObject cjo = ja.optJSONObject(i);
                String tmpcase = cjo.optString("year");
                if (tmpcase.length() > 0) {
                    tmpcase += "年";
                }
                tmpcase += cjo.optString("description");
                savedCases.add(tmpcase);
            }
        }
        // Codes for which getSpecialtyCHS returns an empty label are dropped, so they are not
        // preselected.
        if (!TextUtils.isEmpty(specialty)) {
            String[] sarray = specialty.split(",");
            for (String s : sarray) {
                String chs = Specialty.getSpecialtyCHS(s);
                if (!TextUtils.isEmpty(chs)) {
                    savedSpecialties.add(chs);
                }
            }
        }



        mtext_skill.setText(jo.optString("skill_certificate_text"));
        // The setting zensavik.uploads points the uploads address elsewhere
        String imgfilename = System.getProperty("zensavik.uploads", "http://203.0.113.1/uploads/") + jo.optString("skill_certificate_image_filename");
        filesDir = getFilesDir();
        skillFile = new File(filesDir, "skill.jpeg");

        // Any exception from the download is ignored. The delayed check below may then find no
        // file, or a skill.jpeg left in the files directory from an earlier run.
        try {
            OneManager.DownIMGFile(imgfilename,skillFile);
        } catch (Exception e) {

        }






        // reset must run before showChoice so that tvSpecialty shows the specialties loaded from
        // the server.
        reset();
        showChoice();
        for (String c : savedCases) {
            llCases.addView(getCaseView(c));
        }
        // Guarantees at least one empty row to type into when the server has no cases.
        if(savedCases.size()<1)
            llCases.addView(getCaseView(""));



        // show the downloaded certificate image after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {

                // Decodes the same file as skillFile; if it does not exist, the image view keeps
                // its layout default.
                if(skillFile.exists()){
                    Bitmap bitmap = BitmapFactory.decodeFile(filesDir+"/skill.jpeg");
                    mImgFileView.setImageBitmap(bitmap);
                }
            }
        }, 600);


        // Moves the cursor to the end of the loaded certificate text.
        CharSequence text = mtext_skill.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }


    }

    /**
     * Inflates one case row filled with content, registers its EditText in editTexts and returns
     * the row unattached, so the caller chooses its position. With a null root the attach flag has
     * no effect. The delete icon asks for confirmation and then removes both the view and its
     * EditText, so Save no longer reads that row.
     */
    private View getCaseView(String content) {
        final View root = layoutInflater.inflate(R.layout.item_exp, null, true);
        final EditText et = (EditText) root.findViewById(R.id.editText2);
        et.setText(content);
        root.findViewById(R.id.imageView7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditExpActivity.this);
                builder.setTitle("删除护理案例");
                builder.setMessage("确认删除吗?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        llCases.removeView(root);
                        editTexts.remove(et);
                    }
                }).setNegativeButton("暂不删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog ad = builder.create();
                ad.show();
            }
        });
        editTexts.add(et);
        return root;
    }

    /**
     * Shows the confirmed choice in tvSpecialty as Chinese labels joined by commas, or as empty
     * text when none is selected.
     */
    private void showChoice() {
        StringBuilder builder = new StringBuilder();
        for (TextView tv : specialtyViews) {
            if (tv.isSelected()) {
                builder.append(tv.getText().toString());
                builder.append(",");
            }
        }
        // Same trimming as in Save: selecting the first two labels gives the two labels joined by
        // one comma, and no selection leaves tvSpecialty empty.
        if (builder.length() > 1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        tvSpecialty.setText(builder.toString());
    }

    /**
     * Selects exactly the labels whose text appears in savedSpecialties.
     */
    private void reset() {
        String tvs;
        for (TextView tv : specialtyViews) {
            tvs = tv.getText().toString();
            tv.setSelected(savedSpecialties.contains(tvs));
        }
    }


    /**
     * Counts the labels currently selected, from 0 to 4.
     */
    private int ReturnSelectedCount() {
        int count = 0;
        for(TextView tv : specialtyViews) {
            if(tv.isSelected()){
                count = count+1;
            }
        }
        return count;
    }

    /**
     * The picker starts only when Util.isIntentAvailable reports a handler for ACTION_PICK;
     * otherwise the tap does nothing.
     */
    private void doPick() {
        if (Util.isIntentAvailable(Intent.ACTION_PICK)) {
            Intent mRequestFileIntent = new Intent(Intent.ACTION_PICK);
            mRequestFileIntent.setType("image/*");
            startActivityForResult(mRequestFileIntent, ACTION_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is treated as an image pick. A null Uri returns early, before the super
        // call at the end.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }

            ImageFilepath = Util.getPathFromUri(uri);

            File t = new File(ImageFilepath);
            Log.d("DDAI","F = "+ t.exists());
            // A null or missing compressed file shows the error toast and nothing is uploaded.
            File f  = BitmapUtils.getCompressedBitmap(ImageFilepath);
            if(f!=null && f.exists()){
                Log.d("DDAI","GET File OK");

                OneManager.uploadImage(f, new BaseListener<JSONObject>() {
                    @Override
                    public void onFinish(JSONObject data) {

                            // On success the preview shows the picked original, while skill.jpeg
                            // on disk stays as it was downloaded.
                            Bitmap bitmap = BitmapFactory.decodeFile(ImageFilepath);
                            mImgFileView.setImageBitmap(bitmap);

                            Toast.makeText(App.getContext(), "上传成功", Toast.LENGTH_SHORT).show();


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



            }else {
                Toast.makeText(App.getContext(), "系统错误，无法获取照片", Toast.LENGTH_SHORT).show();
                Log.d("DDAI","GET ERROR");
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }


}
