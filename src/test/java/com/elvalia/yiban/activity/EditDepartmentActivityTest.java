/*
 * Checks, without the backend, that EditDepartmentActivity fills its child list from the tapped
 * parent and finishes with result code 1, returning the child's name and id as extras.
 */
package com.elvalia.yiban.activity;

import android.widget.ListView;

import com.elvalia.yiban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditDepartmentActivityTest {

    /** Choosing a parent department lists its children from the local data; picking a child returns its name and id. */
    @Test
    public void pickChildOfSecondParent() {
        EditDepartmentActivity edit = Robolectric.buildActivity(EditDepartmentActivity.class).setup().get();
        ListView parents = (ListView) edit.findViewById(R.id.edit_department_parent);
        ListView children = (ListView) edit.findViewById(R.id.edit_department_child);
        // The parent tap must come first because it decides what the child list holds; parent row
        // 1 then child row 2 is the pair expected to give "泌尿外科" with id "203".
        parents.performItemClick(parents.getAdapter().getView(1, null, parents), 1, 1);
        children.performItemClick(children.getAdapter().getView(2, null, children), 2, 2);
        // The screen reports a pick with result code 1, not Activity.RESULT_OK, which is -1.
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("泌尿外科", shadowOf(edit).getResultIntent().getStringExtra("content"));
        assertEquals("203", shadowOf(edit).getResultIntent().getStringExtra("id"));
    }
}
