/*
 * Opens the 高血压 tag list under Robolectric and checks its subscribe button. With the network down,
 * a tap before the first page has come shows no loading dialog. Once the backend is restored and a
 * page has loaded, a tap turns the button to 取消订阅 and sets result code 1. ArticleActivityTest's
 * helpers make a post under that tag and sign a patient in.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A tag's post list and its subscribe button. */
@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private static ArticleListActivity open() {
        return Robolectric.buildActivity(ArticleListActivity.class, new Intent().putExtra("name", "高血压")).setup().get();
    }

    /** A subscribe tap while the first page has not come (the network is gone) is dropped; with the page, it subscribes. */
    @Test
    public void subscribeWaitsForTheFirstPage() throws Exception {
        ArticleActivityTest.newPost("post" + System.nanoTime());
        // The post is made before patient(), since newPost logs in as doctor1 through
        // Backend.cookie.
        ArticleActivityTest.patient();
        Backend.networkDown();
        ArticleListActivity off = open();
        // Lets the failed first load run its course before the tap.
        Backend.settle(500);
        off.findViewById(R.id.article_list_subscribe).performClick();
        assertFalse(off.loadingDialog.isShowing());
        // Restores the backend before the second screen is built, so its first page can load.
        Backend.start();

        ArticleListActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.article_list_list);
        Backend.idleUntil(() -> list.getAdapter().getCount() > 0);
        Button subscribe = (Button) a.findViewById(R.id.article_list_subscribe);
        subscribe.performClick();
        Backend.idleUntil(() -> "取消订阅".equals(subscribe.getText().toString()));
        assertEquals(1, shadowOf(a).getResultCode());
    }
}
