package com.elvalia.yiban.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorIntroductionActivityTest {
    private AppContext app;

    @Before
    public void setUp() {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Builds the screen that caller last started for a result, checking its class. */
    static <T extends Activity> T started(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the caller that started it. */
    static void answer(Activity caller, Activity callee) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Types text into the EditActivity that caller started and returns it to the caller. */
    static void edit(Activity caller, String text) {
        EditActivity edit = started(caller, EditActivity.class);
        ((EditText) edit.findViewById(R.id.edit_edit)).setText(text);
        edit.findViewById(R.id.edit_btn).performClick();
        answer(caller, edit);
    }

    /** Picks the ills at the given rows of the first department in the SetIllActivity that caller started, and returns them. */
    static void pickIlls(Activity caller, int... rows) {
        SetIllActivity set = started(caller, SetIllActivity.class);
        ListView ills = (ListView) set.findViewById(R.id.ill_list_ill);
        for (int row : rows) {
            ills.performItemClick(ills.getAdapter().getView(row, null, ills), row, row);
        }
        set.findViewById(R.id.set_ill_btn).performClick();
        answer(caller, set);
    }

    private DoctorIntroductionActivity open(String userId) throws Exception {
        Intent intent = new Intent(app, DoctorIntroductionActivity.class).putExtra("user_id", userId);
        DoctorIntroductionActivity intro = Robolectric.buildActivity(DoctorIntroductionActivity.class, intent).setup().get();
        TextView name = (TextView) intro.findViewById(R.id.doctor_introduction_name);
        Backend.idleUntil(() -> name.getText().length() > 0);
        return intro;
    }

    /** The doctor sets the honour and the ills of the own profile; the stand-in keeps both and a new visit shows them. */
    @Test
    public void ownerEditsHonourAndIlls() throws Exception {
        Backend.signIn(app, "doctor1", "123456");
        String cookie = Backend.cookie;
        DoctorIntroductionActivity intro = open("1");
        intro.findViewById(R.id.doctor_introduction_write_honor).performClick();
        edit(intro, "全国优秀医生");
        Backend.idleUntil(() -> "信息修改成功".equals(ShadowToast.getTextOfLatestToast()));
        intro.findViewById(R.id.doctor_introduction_write_ill).performClick();
        pickIlls(intro, 1, 2);
        Backend.settle(300);
        JSONObject info = Backend.call(cookie, "users/g-doc-info", "user_id", "1").getJSONObject("data");
        assertEquals("全国优秀医生", info.getString("honour"));
        assertEquals("冠心病,心律失常", info.getString("ills_info"));

        DoctorIntroductionActivity again = open("1");
        assertEquals("全国优秀医生", ((TextView) again.findViewById(R.id.doctor_introduction_honor)).getText().toString());
        assertEquals("心律失常", ((TextView) ((android.view.ViewGroup) again.findViewById(R.id.doctor_introduction_tag)).getChildAt(1)).getText().toString());
        Backend.call(cookie, "doc/s-doc-info", "ills_info", "高血压,心脏病", "honour", "");
    }

    /** "Other info" saves the experience through DoctorInfoSetActivity; back on the profile it shows under its tab. */
    @Test
    public void ownerEditsExperience() throws Exception {
        Backend.signIn(app, "doctor1", "123456");
        DoctorIntroductionActivity intro = open("1");
        intro.findViewById(R.id.doctor_introduction_write_other).performClick();
        DoctorInfoSetActivity set = started(intro, DoctorInfoSetActivity.class);
        set.findViewById(R.id.doctor_info_set_experience).performClick();
        edit(set, "从医二十年");
        Backend.idleUntil(() -> shadowOf(set).getResultCode() == 1);
        answer(intro, set);
        TextView content = (TextView) intro.findViewById(R.id.doctor_introduction_other_content);
        Backend.idleUntil(() -> content.getText().toString().equals("从医二十年"));
    }

    /** A visitor sees the profile without the editors; an empty field shows the placeholder. */
    @Test
    public void visitorSeesNoEditors() throws Exception {
        ArticleActivityTest.patient();
        DoctorIntroductionActivity intro = open("2");
        assertEquals("李医生", ((TextView) intro.findViewById(R.id.doctor_introduction_name)).getText().toString());
        assertEquals(View.GONE, intro.findViewById(R.id.doctor_introduction_write_honor).getVisibility());
        intro.findViewById(R.id.doctor_introduction_book).performClick();
        assertEquals("医生很忙，暂未补全信息", ((TextView) intro.findViewById(R.id.doctor_introduction_other_content)).getText().toString());
    }

    /** A tab tapped while the profile could not be had does nothing, and the screen stays. */
    @Test
    public void tabWithoutTheProfileDoesNothing() throws Exception {
        ProxySelector normal = Backend.failing("users/g-doc-info");
        try {
            Intent intent = new Intent(app, DoctorIntroductionActivity.class).putExtra("user_id", "2");
            DoctorIntroductionActivity intro = Robolectric.buildActivity(DoctorIntroductionActivity.class, intent).setup().get();
            Backend.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
            View underline = intro.findViewById(R.id.doctor_introduction_message_underline);
            int before = underline.getVisibility();
            intro.findViewById(R.id.doctor_introduction_message).performClick();
            assertEquals(before, underline.getVisibility());
        } finally {
            ProxySelector.setDefault(normal);
        }
    }
}
