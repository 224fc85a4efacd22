/*
 * Walks the doctor verification flow: DoctorAuthenticationActivity as the entry point, the
 * DoctorAuthenticationNewActivity wizard with its personal, practice, licence and introduction
 * steps, and DoctorAuthenticationSuccessActivity for an already verified doctor. wizard() opens
 * the entry with a reason extra and follows its click into the wizard. The hospital, department,
 * ills and honour screens are answered through helpers from DoctorIntroductionActivityTest and
 * DoctorHomeActivityTest. pickLicence writes a small PNG to the cache directory and returns it as
 * the image selector's result. After submission the saved request is read back through users/g-doc
 * to check each field reached the backend.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.elvalia.yiban.activity.DoctorIntroductionActivityTest.answer;
import static com.elvalia.yiban.activity.DoctorIntroductionActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoctorAuthenticationTest {
    private AppContext app;

    @Before
    public void setUp() {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    /** Opens the wizard as the entry screen does (MyFragment passes the rejection reason, "" when none). */
    private DoctorAuthenticationNewActivity wizard(String reason) throws Exception {
        // An empty reason is what the first-time path passes; a non-empty one makes the wizard
        // show the rejection panel, as rejectedReasonAndEmptyForm checks.
        Intent intent = new Intent(app, DoctorAuthenticationActivity.class).putExtra("reason", reason);
        DoctorAuthenticationActivity entry = Robolectric.buildActivity(DoctorAuthenticationActivity.class, intent).setup().get();
        entry.findViewById(R.id.doctor_authentication_new).performClick();
        // peek leaves the intent queued; getNextStartedActivity below then takes it off the queue.
        Backend.idleUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(DoctorAuthenticationNewActivity.class.getName(), next.getComponent().getClassName());
        // The wizard is built from the very intent the entry produced, so its extras reach the
        // wizard unchanged.
        return Robolectric.buildActivity(DoctorAuthenticationNewActivity.class, next).setup().get();
    }

    /**
     * Presses the positive button of the dialog shown last; it throws a ClassCastException if that
     * dialog is not a MaterialDialog.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A patient with personal info goes through the four steps (granting the storage permission when the licence picker asks) and submits; the stand-in holds the request under review. */
    @Test
    public void submitVerification() throws Exception {
        String name = "u" + System.nanoTime() % 100000000;
        String cookie = Backend.signUp(name);
        // The first step needs stored personal info to pass; without it the step stops, as
        // rejectedReasonAndEmptyForm shows.
        Backend.call(cookie, "users/sinfo", "real_name", "王医生", "id_num", "110101199001011234", "gender", "男", "file_id", "1");
        Backend.signIn(app, name, "123456");
        DoctorAuthenticationNewActivity wizard = wizard("");
        assertEquals("王医生", ((EditText) wizard.findViewById(R.id.authentication_person_name)).getText().toString());
        View next = wizard.findViewById(R.id.doctor_authentication_new_next);
        next.performClick();
        // findViewById returns null until the second step's views exist, so a non-null result
        // marks the step change.
        Backend.idleUntil(() -> wizard.findViewById(R.id.authentication_doctor_hospital) != null);

        wizard.findViewById(R.id.authentication_doctor_hospital).performClick();
        EditHospitalActivity hospital = started(wizard, EditHospitalActivity.class);
        ((EditText) hospital.findViewById(R.id.edit_hospital_edit)).setText("协和");
        ListView hospitals = (ListView) hospital.findViewById(R.id.edit_hospital_list);
        Backend.idleUntil(() -> hospitals.getAdapter().getCount() == 1);
        // performItemClick with a null view still reaches the list's item listener for position 0.
        hospitals.performItemClick(null, 0, 0);
        answer(wizard, hospital);
        wizard.findViewById(R.id.authentication_doctor_department).performClick();
        EditDepartmentActivity department = started(wizard, EditDepartmentActivity.class);
        ListView children = (ListView) department.findViewById(R.id.edit_department_child);
        // Only the first child department is picked; the saved request later names it.
        children.performItemClick(null, 0, 0);
        answer(wizard, department);
        wizard.findViewById(R.id.authentication_doctor_title).performClick();
        // The title is picked from the menu dialog by its label.
        DoctorHomeActivityTest.choose("主任医师");
        next.performClick();
        Backend.settle(100);

        GridView grid = (GridView) wizard.findViewById(R.id.authentication_licence_img_grid);
        grid.performItemClick(null, 0, 0);
        // The first grid tap asks for the storage permission, and the request is kept for its
        // request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(wizard).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted at app level so later checks pass, then the callback is called
        // by hand with the wizard's own request code before the picker result is delivered.
        wizard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pickLicence(wizard);
        ((EditText) wizard.findViewById(R.id.authentication_licence_zhiye)).setText("110110000123456");
        // One second of settling gives the licence upload time to finish before the step is
        // submitted.
        Backend.settle(1000);
        next.performClick();
        Backend.settle(100);

        wizard.findViewById(R.id.authentication_introduce_disease).performClick();
        DoctorIntroductionActivityTest.pickIlls(wizard, 0);
        wizard.findViewById(R.id.authentication_introduce_honor).performClick();
        DoctorIntroductionActivityTest.edit(wizard, "市级优秀医生");
        // On the last step the next button reads 认证, which shows the wizard has reached its end.
        assertEquals("认证", ((TextView) next).getText().toString());
        next.performClick();
        // Submitting first asks for confirmation; a success dialog follows, and confirming that
        // must start MainActivity.
        confirm();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && "提交成功，请耐心等待审核".equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        confirm();
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());

        JSONObject request = Backend.call(cookie, "users/g-doc").getJSONObject("data");
        // status 0 is what a request still under review must carry.
        assertEquals(0, request.getInt("status"));
        assertEquals("北京协和医院|心血管内科|主任医师", request.getString("hos_name") + "|" + request.getString("depart_name") + "|" + request.getString("title"));
        assertEquals("110110000123456", request.getString("zy_certfi_num"));
        // certfi_ids must be digits only, a single id with no separator.
        assertTrue(request.getString("certfi_ids").matches("\\d+"));
        // Three fields are joined with | so one assertion checks them all.
        assertEquals("高血压|1|市级优秀医生", request.getString("ills_info") + "|" + request.getString("ills_id") + "|" + request.getString("honour"));
    }

    /** Hands the licence step one photo, as the image selector returns it. */
    private void pickLicence(Activity wizard) throws Exception {
        // A 40 by 30 ARGB image saved as PNG; the quality of 100 has no effect, since PNG is
        // lossless.
        File licence = new File(app.getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(licence)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(licence.getPath());
        // Answers the wizard's pending startActivityForResult with RESULT_OK and a one-path list
        // under the select_result key.
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
    }

    /** A licence upload refused (signed out) goes up again when the step is submitted, and the step then passes. */
    @Test
    public void failedLicenceUploadRetried() throws Exception {
        String name = "u" + System.nanoTime() % 100000000;
        // Signed up but never signed in, so the upload that follows the pick is refused.
        Backend.signUp(name);
        // position 2 starts the wizard straight on the step that holds the licence grid used next.
        DoctorAuthenticationNewActivity wizard = Robolectric.buildActivity(DoctorAuthenticationNewActivity.class,
                new Intent(app, DoctorAuthenticationNewActivity.class).putExtra("position", 2)).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((GridView) wizard.findViewById(R.id.authentication_licence_img_grid)).performItemClick(null, 0, 0);
        pickLicence(wizard);
        // The loadingDialog field is read directly; its closing marks the end of the refused
        // upload.
        Backend.idleUntil(() -> !wizard.loadingDialog.isShowing());
        // The refusal shows up as a toast asking the user to sign in first.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("请先登录"));

        Backend.signIn(app, name, "123456");
        ((EditText) wizard.findViewById(R.id.authentication_licence_zhiye)).setText("110110000123456");
        View next = wizard.findViewById(R.id.doctor_authentication_new_next);
        // The first press after signing in sends the upload again; the second, after the loading
        // dialog closes, moves to the introduction step, whose disease field must then exist.
        next.performClick();
        Backend.idleUntil(() -> !wizard.loadingDialog.isShowing());
        next.performClick();
        Backend.settle(100);
        assertTrue(wizard.findViewById(R.id.authentication_introduce_disease) != null);
    }

    /** A rejected request reopens the form with the reason shown; an empty form is stopped at its first step. */
    @Test
    public void rejectedReasonAndEmptyForm() throws Exception {
        // A patient with no stored personal info, so the first step has no avatar.
        ArticleActivityTest.patient();
        DoctorAuthenticationNewActivity wizard = wizard("执照照片不清晰");
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.doctor_authentication_new_reason_ll).getVisibility());
        assertEquals("执照照片不清晰", ((TextView) wizard.findViewById(R.id.doctor_authentication_new_reason)).getText().toString());
        wizard.findViewById(R.id.doctor_authentication_new_next).performClick();
        Backend.settle(300);
        assertEquals("请上传头像！", ShadowToast.getTextOfLatestToast());
        // Still on the first step: the second step's hospital field was never created.
        assertEquals(null, wizard.findViewById(R.id.authentication_doctor_hospital));
    }

    /** A verified doctor's status screen reopens the form filled with the doctor's own details. */
    @Test
    public void verifiedDoctorEditsAgain() throws Exception {
        // doctor1 is already verified, so the success screen's button hands the wizard a User.
        Backend.signIn(app, "doctor1", "123456");
        DoctorAuthenticationSuccessActivity success = Robolectric.buildActivity(DoctorAuthenticationSuccessActivity.class).setup().get();
        success.findViewById(R.id.doctor_authentication_success_btn).performClick();
        Backend.idleUntil(() -> shadowOf(success).peekNextStartedActivity() != null);
        Intent next = shadowOf(success).getNextStartedActivity();
        // The user extra must carry the doctor's real name.
        assertEquals("张医生", ((User) next.getSerializableExtra("user")).getReal_name());
        DoctorAuthenticationNewActivity wizard = Robolectric.buildActivity(DoctorAuthenticationNewActivity.class, next).setup().get();
        // The wizard fills its fields from that User, the gender among them.
        assertEquals("男", ((TextView) wizard.findViewById(R.id.authentication_person_gender)).getText().toString());
    }
}
