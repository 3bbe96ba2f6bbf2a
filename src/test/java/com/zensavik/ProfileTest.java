/*
 * Checks the caregiver profile screen and its two editors against CareServer: every field as
 * shown, the service-area editor, the experience editor and the certificate photo upload.
 * openProfile logs in and lets the home screen fill OneManager's hospital and district caches. It
 * then opens the profile and keeps its controller in profile, so a test can pause and resume it to
 * make it reload. Each editor is reached by a tap on the profile. After Save, the editor is judged
 * by what CareServer.profile() returns, so the tests check the server's state and not the screen
 * alone.
 */
package com.zensavik;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zensavik.manager.OneManager;
import com.zensavik.stub.CareServer;
import com.zensavik.view.EditAreaActivity;
import com.zensavik.view.EditExpActivity;
import com.zensavik.view.HomeActivity;
import com.zensavik.view.MyDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    private ActivityController<MyDetailActivity> profile;

    /**
     * Home (which caches hospitals and districts), then the profile with every field shown.
     */
    private MyDetailActivity openProfile() throws Exception {
        login();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Both caches fill from the home screen's requests, which answer later, so the test waits
        // for them before going on.
        waitFor(() -> OneManager.getHospitals() != null && OneManager.getDistricts() != null);
        profile = Robolectric.buildActivity(MyDetailActivity.class).setup();
        MyDetailActivity detail = profile.get();
        // The name field stays empty until the profile request has answered.
        waitFor(() -> text(detail, R.id.textView53).length() > 0);
        return detail;
    }

    @Test
    public void showsEveryFieldAndThePhoto() throws Exception {
        MyDetailActivity detail = openProfile();
        // Each row holds the expected text and the name of the view id that shows it.
        String[][] shown = {
                {"王芳", "textView53"}, {"等级：高级护理师", "textView56"}, {"电话：13000000000", "textView57"},
                {"四川", "textView85"}, {"女", "textView91"}, {"汉族", "textView86"}, {"42 岁", "textView92"},
                {"专科", "textView87"}, {"8 年", "textView93"}, {"510104198405061234", "textView88"},
                {"普通话、四川话", "textView89"}, {"耐心细致", "textView90"}, {"成都市锦江区春熙路 8 号", "textView97"},
                {"锦江区、武侯区", "textView98"}, {"华西医院", "textView99"}, {"高级护理员证", "textView104"},
                {"慢病日常护理,医院术后护理", "textView106"}, {"2016年华西医院骨科术后陪护\n居家照护失能老人\n", "textView107"},
        };
        for (String[] field : shown) {
            // Looks the id up by name at run time; a name that is not defined gives 0.
            int id = detail.getResources().getIdentifier(field[1], "id", "com.zensavik");
            // The id name is the assertion message, so a failure says which field is wrong.
            assertEquals(field[1], field[0], text(detail, id));
        }
        final ImageView photo = (ImageView) detail.findViewById(R.id.imageView3);
        // The photo loads asynchronously; the wait ends once loadedFrom reports a source, and that
        // source must lie in the image cache.
        waitFor(() -> loadedFrom(photo) != null);
        assertTrue(loadedFrom(photo).contains("img_cache"));

        // a caregiver who has not set a native province: that field shows empty
        ReflectionHelpers.<JSONObject>getStaticField(CareServer.class, "caregiver").remove("native_province");
        profile.pause().resume();
        waitFor(() -> text(detail, R.id.textView85).isEmpty());
    }

    private static void clickRow(ListView list, String text) throws Exception {
        // The condition already holds, so this call matters only for what waitFor does besides
        // checking, before the rows are read.
        waitFor(() -> true);
        // Only rows laid out as children are searched, not every adapter item, so a row scrolled
        // out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.textView123);
            if (row.getText().toString().equals(text)) {
                row.performClick();
                return;
            }
        }
        // A missing row fails the test here, with the row's text in the message.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void editsTheServiceArea() throws Exception {
        MyDetailActivity detail = openProfile();
        click(detail, R.id.textView95);
        EditAreaActivity area = next(detail, EditAreaActivity.class);
        assertEquals("成都市锦江区春熙路 8 号", text(area, R.id.textView85));
        assertEquals("锦江区、武侯区", text(area, R.id.textView86));
        ListView left = (ListView) area.findViewById(R.id.listView3);
        ListView right = (ListView) area.findViewById(R.id.listView4);

        // a pick, then Cancel: the label goes back to the saved districts that Save would send
        click(area, R.id.textView86);
        clickRow(left, "重庆");
        clickRow(right, "江北区");
        click(area, R.id.textView111);
        click(area, R.id.textView86);
        click(area, R.id.textView110);
        assertEquals("锦江区、武侯区", text(area, R.id.textView86));

        click(area, R.id.textView86);
        // Tapping the districts label opens the picker lists.
        assertEquals(View.VISIBLE, area.findViewById(R.id.rl_list).getVisibility());
        clickRow(left, "成都");
        clickRow(right, "青羊区");
        click(area, R.id.textView111);
        // After textView122 the lists offer hospitals, picked the same way: a city on the left,
        // then an entry on the right.
        click(area, R.id.textView122);
        clickRow(left, "重庆");
        clickRow(right, "重医附一院");
        click(area, R.id.textView111);
        // Confirming closes the picker.
        assertEquals(View.GONE, area.findViewById(R.id.rl_list).getVisibility());

        // An address of a single space is refused as empty, so the check trims before testing.
        type(area, R.id.textView85, " ");
        click(area, R.id.textView114);
        assertEquals("居住地址不能为空", ShadowToast.getTextOfLatestToast());
        type(area, R.id.textView85, "成都市青羊区宽巷子 1 号");
        click(area, R.id.textView114);
        waitFor(area::isFinishing);
        JSONObject saved = CareServer.profile();
        assertEquals("成都市青羊区宽巷子 1 号", saved.getString("detailed_address"));
        // The save sends district ids, which CareServer keeps and names again through named(), so
        // the new district 3 follows the saved 1 and 2; the cancelled district pick earlier added
        // nothing.
        assertEquals("[{\"id\":1,\"name\":\"锦江区\"},{\"id\":2,\"name\":\"武侯区\"},{\"id\":3,\"name\":\"青羊区\"}]",
                saved.getJSONArray("serving_districts").toString());
        // The saved hospital stays first and the picked one is appended after it.
        assertEquals(2, saved.getJSONArray("serving_hospitals").length());
        assertEquals("重医附一院", saved.getJSONArray("serving_hospitals").getJSONObject(1).getString("name"));
    }

    @Test
    public void editsExperienceAndKeepsTheOtherSpecialty() throws Exception {
        MyDetailActivity detail = openProfile();
        click(detail, R.id.textView102);
        EditExpActivity exp = next(detail, EditExpActivity.class);
        assertEquals("高级护理员证", text(exp, R.id.textView85));
        assertEquals("慢病日常护理,医院术后护理", text(exp, R.id.textView86));
        final LinearLayout cases = (LinearLayout) exp.findViewById(R.id.linearLayout8);
        // The profile's two care cases appear as two child rows.
        assertEquals(2, cases.getChildCount());
        // the certificate image, downloaded and shown 600 ms later
        final File local = new File(exp.getFilesDir(), "skill.jpeg");
        // The image is written to the files directory first; the looper is then advanced 600 ms so
        // the delayed display runs, and without that step the view would not yet hold a bitmap.
        waitFor(local::exists);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(((ImageView) exp.findViewById(R.id.imgview_skill)).getDrawable() instanceof BitmapDrawable);

        // confirmed with OK, reopened and cancelled: back to the saved choice, in the label too
        click(exp, R.id.textView86);
        click(exp, R.id.textView118);
        click(exp, R.id.textView111);
        click(exp, R.id.textView86);
        click(exp, R.id.textView110);
        assertEquals("慢病日常护理,医院术后护理", text(exp, R.id.textView86));
        click(exp, R.id.textView86);
        // Selecting the other specialty again and confirming puts it at the end of the label.
        click(exp, R.id.textView118);
        click(exp, R.id.textView111);
        assertEquals("慢病日常护理,医院术后护理,其他护理专业", text(exp, R.id.textView86));
        // After this tap, the text put into the first row's field is what the save sends as the
        // third care_case entry: "2020年社区居家护理" splits into year 2020 and description 社区居家护理.
        click(exp, R.id.textView113);
        ((TextView) cases.getChildAt(0).findViewById(R.id.editText2)).setText("2020年社区居家护理");
        type(exp, R.id.textView85, "中级护理员证");
        click(exp, R.id.textView114);
        waitFor(exp::isFinishing);
        JSONObject saved = CareServer.profile();
        assertEquals("中级护理员证", saved.getString("skill_certificate_text"));
        // Specialties are sent as codes joined by commas, in the label's order, with
        // other_professional_care last.
        assertEquals("daily_care_for_common_chronic_diseases_of_old_people,postoperative_care_at_hospital,other_professional_care",
                saved.getString("specialty"));
        JSONArray care = saved.getJSONArray("care_case");
        assertEquals(3, care.length());
        assertEquals("2020", care.getJSONObject(2).getString("year"));
        assertEquals("社区居家护理", care.getJSONObject(2).getString("description"));

        // back on the profile, then again in the editor: the other specialty stays chosen
        profile.pause().resume();
        waitFor(() -> text(detail, R.id.textView106).endsWith("其他护理专业"));
        click(detail, R.id.textView102);
        EditExpActivity again = next(detail, EditExpActivity.class);
        // The reopened editor starts from the saved specialty: textView118 selected, textView116
        // not.
        assertTrue(again.findViewById(R.id.textView118).isSelected());
        assertFalse(again.findViewById(R.id.textView116).isSelected());
    }

    @Test
    public void uploadsAPickedCertificatePhoto() throws Exception {
        MyDetailActivity detail = openProfile();
        click(detail, R.id.textView102);
        EditExpActivity exp = next(detail, EditExpActivity.class);
        // with no gallery, the tap starts nothing
        click(exp, R.id.textView109);
        // No activity answers ACTION_PICK for images yet, so the tap starts nothing.
        assertNull(shadowOf(exp).getNextStartedActivity());
        // a gallery declares ACTION_PICK for images
        ComponentName gallery = new ComponentName("gallery", "gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK, "image/*");
        // Android adds CATEGORY_DEFAULT to implicit intents passed to startActivity, so a filter
        // without it would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        // Registers the activity and its filter with the shadow package manager, so the pick
        // intent now resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
        click(exp, R.id.textView109);
        // The activity is started for a result, so the picked image can come back through
        // receiveResult.
        Intent pick = shadowOf(exp).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File photo = new File(exp.getCacheDir(), "picked.png");
        // Files.copy without options fails if picked.png already exists in the cache directory.
        Files.copy(new File("stubs/uploads/photo.png").toPath(), photo.toPath());
        // Hands back the copied file's uri as the gallery's answer, after which the app uploads
        // it.
        shadowOf(exp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForToast("上传成功");
        String name = CareServer.profile().getString("skill_certificate_image_filename");
        // uploadCertificate names each file "cert-" plus one more than the number of uploads it
        // holds, plus ".jpeg"; with two files held the name is cert-3.jpeg, so it never equals
        // cert.png.
        assertNotEquals("cert.png", name);
        assertTrue(CareServer.upload(name).length > 0);
        // OneManager's cached profile takes the new name from the server's answer.
        assertEquals(name, OneManager.getMyInfo().getString("skill_certificate_image_filename"));
    }
}
