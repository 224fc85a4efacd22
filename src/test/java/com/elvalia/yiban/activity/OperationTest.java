/*
 * Drives OperationActivity's surgery form as doctor2, who is signed in before each test. The test
 * presses submit step by step to see each missing-field message in turn, then submits a full form
 * and finds the new record in OperationRecordActivity. Records pile up on the shared doctor2
 * account. The test's own record is therefore told apart by a unique patient name, which must be
 * the list's last item.
 */
package com.elvalia.yiban.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.model.Operation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OperationTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), "doctor2", "123456");
    }

    /** A doctor declares a surgery: the form asks for what is missing, clears on success, and the record is listed. */
    @Test
    public void declareSurgery() throws Exception {
        OperationActivity form = Robolectric.buildActivity(OperationActivity.class).setup().get();
        EditText name = (EditText) form.findViewById(R.id.operation_person_name);
        // With every field empty, the name is the first thing the form asks for.
        form.findViewById(R.id.operation_btn).performClick();
        assertEquals("请填写患者姓名！", ShadowToast.getTextOfLatestToast());
        // "患者" plus the last five digits of System.nanoTime(), for example 12345.
        String patient = "患者" + System.nanoTime() % 100000;
        name.setText(patient);
        form.findViewById(R.id.operation_btn).performClick();
        // With a name but no gender, the form asks for one and opens the gender chooser, which is
        // taken as the latest dialog below.
        assertEquals("请选择性别！", ShadowToast.getTextOfLatestToast());
        MaterialDialog genders = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selects item 1 straight through the dialog's callback; the final checks show this item
        // is "女".
        genders.onItemSelected(genders, new View(genders.getContext()), 1, genders.getItems().get(1), false);
        ((EditText) form.findViewById(R.id.operation_ill)).setText("阑尾炎");
        form.findViewById(R.id.operation_btn).performClick();
        // The form clears its fields on success, so an empty name marks that the reply has come.
        Backend.idleUntil(() -> name.getText().length() == 0);
        assertEquals("表单提交成功", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.operation_record).performClick();
        OperationRecordActivity records = Robolectric.buildActivity(OperationRecordActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = (ListView) records.findViewById(R.id.operation_record_list);
        // Waits until the last record, the newest one, belongs to this test's patient.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && patient.equals(((Operation) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getName()));
        Operation last = (Operation) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("女", last.getGender());
        assertEquals("阑尾炎", last.getIll());
    }
}
