/*
 * Covers the two ways EditHospitalActivity returns a hospital. One is picking a match, which the
 * activity looks up on the backend as text is typed. The other is pressing the button with a typed
 * name. Both end with result code 1 and put the name in the "content" extra and the id in the "id"
 * extra.
 */
package com.elvalia.yiban.activity;

import android.widget.EditText;
import android.widget.ListView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditHospitalActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Typing part of a name searches the stand-in's hospitals; picking one returns its name and id. */
    @Test
    public void searchAndPick() throws Exception {
        EditHospitalActivity edit = Robolectric.buildActivity(EditHospitalActivity.class).setup().get();
        ListView list = (ListView) edit.findViewById(R.id.edit_hospital_list);
        ((EditText) edit.findViewById(R.id.edit_hospital_edit)).setText("协和");
        // The lookup is set off by the text change and answered asynchronously; the typed fragment
        // is expected to match exactly one hospital.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity result = shadowOf(edit);
        // Tapping a match finishes the activity by itself, without any button press.
        assertTrue(edit.isFinishing());
        assertEquals(1, result.getResultCode());
        assertEquals("北京协和医院", result.getResultIntent().getStringExtra("content"));
        assertEquals("1", result.getResultIntent().getStringExtra("id"));
    }

    /** An empty name is refused; a typed name that is no listed hospital goes back with id "0". */
    @Test
    public void typedName() throws Exception {
        EditHospitalActivity edit = Robolectric.buildActivity(EditHospitalActivity.class).setup().get();
        edit.findViewById(R.id.edit_hospital_btn).performClick();
        // With the field empty, the button only shows this toast and returns nothing.
        assertEquals("请填写医院名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_hospital_edit)).setText(" 社区医院 ");
        edit.findViewById(R.id.edit_hospital_btn).performClick();
        assertEquals("社区医院", shadowOf(edit).getResultIntent().getStringExtra("content"));
        // "0" is the id sent back for a name that was typed rather than picked from the list.
        assertEquals("0", shadowOf(edit).getResultIntent().getStringExtra("id"));
        // Gives any work set off by the button time to run before the test ends.
        Backend.settle(300);
    }
}
