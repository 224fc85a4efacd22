/*
 * Starts the app the way the launcher does, goes to the guide's last page and checks that its
 * button opens MainActivity, which stays open. A second launch then finishes GuideActivity at once
 * and goes straight to MainActivity, which shows that a finished guide is remembered from one
 * start to the next.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The launcher, started as the home screen starts it, reaches MainActivity by its start button; later starts skip the guide. */
    @Test
    public void launcherOpensMainOnceGuideIsDone() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package's launch entry must be GuideActivity, so every start goes through it first.
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // Position 2 is the third page, where the start button is tapped; the settle lets the page
        // change finish first.
        pager.setCurrentItem(2);
        Backend.settle(100);
        guide.findViewById(R.id.guide_tiyan).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets MainActivity's startup work run; the screen must still be open after it.
        Backend.settle(500);
        assertTrue(!main.isFinishing());

        // The same launch intent again, now after the guide was finished once.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
