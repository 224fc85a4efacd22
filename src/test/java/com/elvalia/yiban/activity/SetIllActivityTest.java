/*
 * Checks the illness tag picker. Ills picked from two departments show as tags, and tapping a tag
 * removes it. The submit button returns the remaining names to the caller with result code 1.
 */
package com.elvalia.yiban.activity;

import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalia.yiban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetIllActivityTest {

    /** Ills picked across departments show as tags; tapping a tag drops it; the rest go back to the caller. */
    @Test
    @SuppressWarnings("unchecked")
    public void pickAndDropTags() {
        SetIllActivity set = Robolectric.buildActivity(SetIllActivity.class).setup().get();
        ListView departments = (ListView) set.findViewById(R.id.ill_list_department);
        ListView ills = (ListView) set.findViewById(R.id.ill_list_ill);
        // The first department's first ill is picked before switching departments, so the tags
        // must carry across departments.
        ills.performItemClick(null, 0, 0);
        departments.performItemClick(null, 3, 3);
        ills.performItemClick(null, 2, 2);
        ViewGroup tags = (ViewGroup) set.findViewById(R.id.set_ill_tag);
        // One tag is expected from each department.
        assertEquals(2, tags.getChildCount());
        // Tapping the first tag drops the first pick, so only the pick from department 3 remains.
        tags.getChildAt(0).performClick();
        set.findViewById(R.id.set_ill_btn).performClick();
        assertEquals(1, shadowOf(set).getResultCode());
        // The result holds the names of the remaining tags, here only 手足口病.
        assertEquals(Arrays.asList("手足口病"), (List<String>) shadowOf(set).getResultIntent().getSerializableExtra("tag"));
    }
}
