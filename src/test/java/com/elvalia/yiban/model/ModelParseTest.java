package com.elvalia.yiban.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Replies whose text the models tidy before use: image lists and the booking schedule. */
@RunWith(RobolectricTestRunner.class)
public class ModelParseTest {
    private static final String ARTICLES = "{\"list\":[{\"imgs\":\",12,34\"},{\"imgs\":\"12,34,\"},{\"imgs\":\",\"},{\"imgs\":\",5\"}]}";

    /** A comma at either end goes, and only the comma; a lone comma leaves no image. */
    @Test
    public void articleImagesLoseOnlyTheirEdgeCommas() {
        List<Article> list = ArticlePage.getPage(ARTICLES).getList();
        assertEquals("12,34|12,34||5", list.get(0).getImgs() + "|" + list.get(1).getImgs() + "|" + list.get(2).getImgs() + "|" + list.get(3).getImgs());
    }

    /** A doctor's page tidies its posts' image lists the same way. */
    @Test
    public void doctorPageImagesLoseOnlyTheirEdgeCommas() {
        List<Article> list = DoctorHome.getDetail("{\"twitter_list\":" + ARTICLES + "}").getTwitter_list().getList();
        assertEquals("12,34|12,34||5", list.get(0).getImgs() + "|" + list.get(1).getImgs() + "|" + list.get(2).getImgs() + "|" + list.get(3).getImgs());
    }

    /** A schedule whose detail is text: an empty day and a day written with unicode escapes both read right. */
    @Test
    public void scheduleDetailGivenAsText() {
        List<OrderSetTime> days = OrderSetTime.getList("[{\"time\":\"2026-05-01\",\"detail\":\"[]\"},"
                + "{\"time\":\"2026-05-02\",\"detail\":\"[{\\\"time\\\":\\\"\\u4e0a\\u5348\\\",\\\"person\\\":\\\"5\\\"}]\"}]");
        assertEquals(0, days.get(0).getDetail().size());
        assertEquals("上午", days.get(1).getDetail().get(0).getTime());
        assertEquals("5", days.get(1).getDetail().get(0).getPerson());
    }
}
