package com.elvalia.yiban.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.elvalia.yiban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertActivityTest {

    /** An advert opens its "url" in the page view (Robolectric loads no page, so only the request is seen). */
    @Test
    public void advertOpensItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertActivity.class).putExtra("url", "http://ad.example/spring");
        AdvertActivity activity = Robolectric.buildActivity(AdvertActivity.class, intent).setup().get();
        assertEquals("http://ad.example/spring", shadowOf((WebView) activity.findViewById(R.id.advert_web)).getLastLoadedUrl());
    }
}
