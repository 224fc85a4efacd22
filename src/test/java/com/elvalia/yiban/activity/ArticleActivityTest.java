/*
 * Exercises the post detail screen under Robolectric against the backend started before each test.
 * Posts are created by logging in directly as doctor1 through newPost. The viewer is signed in on
 * the app through patient() or Backend.signIn. Each test opens ArticleActivity with the post id
 * and waits until its content matches that test's unique text. Helpers bind list rows through the
 * adapter, pick items in the newest MaterialDialog, find lists inside the resumed tab fragment and
 * drive a finger pull on the page's pull layout. Outcomes are checked on screen and by reading the
 * post back from users/g-twitter-detail.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.base.Urls;
import com.elvalia.yiban.utils.CacheUtil;
import com.elvalia.yiban.utils.MD5;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's detail screen: likes, collects, comments and their replies, likes and deletion, forwards, reports, deletion. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    /**
     * The application as AppContext, used to sign doctor accounts in on the app.
     */
    private AppContext app;
    /**
     * Post text made unique per test with nanoTime, so open() can tell this test's post has
     * loaded.
     */
    private String text;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = (AppContext) RuntimeEnvironment.getApplication();
        text = "post" + System.nanoTime();
    }

    /** A fresh post by doctor1; returns its id. */
    public static String newPost(String text) throws Exception {
        Backend.call(null, "login/login", "name", "doctor1", "pwd", "123456");
        // Backend.cookie is read straight after the doctor1 login. Every post gets the tag 高血压,
        // the tag ArticleListActivityTest opens.
        return Backend.call(Backend.cookie, "doc/p-twitter", "text", text, "tags", "高血压").getJSONObject("data").getString("id");
    }

    /** Signs the app in as a new patient; returns the session cookie. */
    public static String patient() throws Exception {
        // Same eight-digit nanoTime suffix scheme as AppointmentTest, e.g. 12345678901234 gives
        // "u78901234".
        String name = "u" + System.nanoTime() % 100000000;
        Backend.signUp(name);
        Backend.signIn((AppContext) RuntimeEnvironment.getApplication(), name, "123456");
        // Read after signIn, so callers get the session left in Backend.cookie by that sign-in.
        return Backend.cookie;
    }

    private ArticleActivity open(String id) throws Exception {
        // The intent has no component; buildActivity supplies the class, and only the "id" extra
        // is set.
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("id", id)).setup().get();
        // Waits for this test's text rather than any text, so an empty or earlier content does not
        // pass.
        Backend.idleUntil(() -> text.equals(text(a, R.id.article_content)));
        return a;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A list row as the list shows it (bound by the screen's adapter). */
    public static View row(ListView list, int position) {
        // getView with no recycled view binds a fresh row on each call, so a row read after a
        // change shows the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks an item of the list dialog now showing. */
    static void choose(int item) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Calls the dialog's item callback directly with a throwaway View, the position and the
        // item's text; the final false is the long-press flag.
        d.onItemSelected(d, new View(d.getContext()), item, d.getItems().get(item), false);
    }

    /** The list with this id in the tab fragment now shown (the activity's layout has one of its own). */
    static ListView tabList(ArticleActivity a, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a resumed fragment with a view holding the id counts, so a list in a tab not
            // shown now is skipped. Null means no shown tab has it yet, which is why callers poll
            // for it inside idleUntil.
            if (f != null && f.isResumed() && f.getView() != null && f.getView().findViewById(id) != null) {
                return (ListView) f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Pulls the post's page up by finger past the footer; returns the footer's text view. */
    static TextView pullUp(ArticleActivity a) {
        // Scrolls to a very large y first, so the page sits at its end before the upward drag.
        a.findViewById(R.id.article_scroll).scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 500 and moves up 20 px every 10 ms for ten steps, reaching
        // 300. It lifts at 300 after 110 ms, a 200 px upward drag.
        a.ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int i = 1; i <= 10; i++) {
            a.ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 500 - 20 * i, 0));
        }
        a.ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 300, 0));
        // The pull layout's second child, cast to TextView, is returned as the footer.
        return (TextView) a.ptrl.getChildAt(1);
    }

    static JSONObject detail(String cookie, String id) throws Exception {
        // cookie may be null, as in doctorForwardsAndReports, to read the post without a signed-in
        // viewer.
        return Backend.call(cookie, "users/g-twitter-detail", "id", id).getJSONObject("data");
    }

    @Test
    public void patientLikesAndCollectsAndSeesWhoDid() throws Exception {
        String id = newPost(text);
        // The post is made before patient(), because newPost logs in as doctor1 and replaces
        // Backend.cookie; patient() then leaves the patient's cookie for detail().
        String cookie = patient();
        ArticleActivity a = open(id);
        a.findViewById(R.id.article_zan).performClick();
        Backend.idleUntil(() -> "赞 1".equals(text(a, R.id.article_zan_text)));
        a.findViewById(R.id.article_collection).performClick();
        Backend.idleUntil(() -> "收藏 1".equals(text(a, R.id.article_collection_text)));
        JSONObject info = detail(cookie, id).getJSONObject("twitter_info");
        assertEquals(1, info.getInt("is_zan"));
        assertEquals(1, info.getInt("is_collect"));
        // A like or collect must leave result code 1 on the screen.
        assertEquals(1, shadowOf(a).getResultCode());

        a.findViewById(R.id.article_zan_tab).performClick();
        // The tab's list exists only once its fragment is shown and resumed, so the poll checks
        // for null before the count.
        Backend.idleUntil(() -> tabList(a, R.id.article_zan_list) != null && tabList(a, R.id.article_zan_list).getAdapter().getCount() == 1);
        a.findViewById(R.id.article_collection_tab).performClick();
        Backend.idleUntil(() -> tabList(a, R.id.article_collection_list) != null && tabList(a, R.id.article_collection_list).getAdapter().getCount() == 1);

        // A second tap on the like turns it off, taking the count back to 0 on screen and is_zan
        // to 0 on the backend.
        a.findViewById(R.id.article_zan).performClick();
        Backend.idleUntil(() -> "赞 0".equals(text(a, R.id.article_zan_text)));
        assertEquals(0, detail(cookie, id).getJSONObject("twitter_info").getInt("is_zan"));
    }

    @Test
    public void loggedOutActionsGoToLogin() throws Exception {
        // No one is signed in here, so the like tap must go to LoginFirstActivity.
        ArticleActivity a = open(newPost(text));
        a.findViewById(R.id.article_zan).performClick();
        assertEquals(LoginFirstActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentsAreAddedRepliedLikedAndDeleted() throws Exception {
        String id = newPost(text);
        String cookie = patient();
        ArticleActivity a = open(id);
        a.findViewById(R.id.article_evalue).performClick();
        // The comment editor is started for result. The recorded intent is used both to build it
        // and to hand its result back.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        ArticleEvalueActivity e = Robolectric.buildActivity(ArticleEvalueActivity.class, started.intent).setup().get();
        ((EditText) e.findViewById(R.id.article_evalue_edit)).setText("first");
        e.findViewById(R.id.article_evalue_btn).performClick();
        // The editor is polled until it finishes, which happens after its send completes.
        Backend.idleUntil(e::isFinishing);
        // Robolectric delivers no result on its own, so the editor's result code is passed to the
        // post screen, which must show the new count at once.
        shadowOf(a).receiveResult(started.intent, shadowOf(e).getResultCode(), null);
        assertEquals("评论 1", text(a, R.id.article_evalue_text));
        ListView list = tabList(a, R.id.article_evalue_list);
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1);

        row(list, 0).findViewById(R.id.article_evalue_zan).performClick();
        // The count is read from a newly bound row on each poll, so the poll sees the adapter's
        // updated data.
        Backend.idleUntil(() -> "1".equals(((TextView) row(list, 0).findViewById(R.id.article_evalue_zan_num)).getText().toString()));

        shadowOf(list).performItemClick(0);
        choose(0);
        Intent reply = shadowOf(a).getNextStartedActivityForResult().intent;
        // Item 0 of the comment's action dialog starts a reply editor with "from" set to 2.
        assertEquals(2, reply.getIntExtra("from", 0));
        ArticleEvalueActivity r = Robolectric.buildActivity(ArticleEvalueActivity.class, reply).setup().get();
        ((EditText) r.findViewById(R.id.article_evalue_edit)).setText("again");
        r.findViewById(R.id.article_evalue_btn).performClick();
        Backend.idleUntil(r::isFinishing);
        shadowOf(a).receiveResult(reply, shadowOf(r).getResultCode(), null);
        assertEquals("评论 2", text(a, R.id.article_evalue_text));
        Backend.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Entry 0 is "again", so the newest comment comes first. re_uname names the replied-to
        // patient, whose names all start with u.
        JSONObject second = detail(cookie, id).getJSONObject("twitter_list").getJSONArray("list").getJSONObject(0);
        assertEquals("again", second.getString("info"));
        assertTrue(second.getString("re_uname").startsWith("u"));

        shadowOf(list).performItemClick(0);
        // Item 1 of the comment's dialog deletes after a confirm dialog, whose positive button is
        // pressed next.
        choose(1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.idleUntil(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, both the list and the backend must hold one comment.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, detail(cookie, id).getJSONObject("twitter_list").getJSONArray("list").length());
    }

    /** A doctor forwards and reports a post; a forwarded long article shows the original's title. */
    @Test
    public void doctorForwardsAndReports() throws Exception {
        String id = newPost(text);
        // doctor2 is not the author. For this viewer the collect slot reads 转发 and starts the
        // forward screen.
        Backend.signIn(app, "doctor2", "123456");
        ArticleActivity a = open(id);
        assertEquals("转发 0", text(a, R.id.article_collection_text));
        a.findViewById(R.id.article_collection).performClick();
        ArticleForwardActivity f = Robolectric.buildActivity(ArticleForwardActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(text, text(f, R.id.article_forward_content));
        ((EditText) f.findViewById(R.id.article_forward_edit)).setText("worth reading");
        f.findViewById(R.id.article_forward_btn).performClick();
        Backend.idleUntil(f::isFinishing);
        // transmit counts the post's forwards and is read without a cookie.
        assertEquals(1, detail(null, id).getJSONObject("twitter_info").getInt("transmit"));

        a.findViewById(R.id.article_more).performClick();
        // Item 2 of the more menu must start ReportActivity with type "twitter".
        choose(2);
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals("twitter", report.getStringExtra("type"));
        ReportActivity r = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        r.findViewById(R.id.report_btn).performClick();
        Backend.idleUntil(r::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

        Backend.call(null, "login/login", "name", "doctor1", "pwd", "123456");
        // The long post gets a title, then doctor2 forwards it directly. Each Backend.cookie is
        // read right after the login it belongs to.
        String long_id = Backend.call(Backend.cookie, "doc/p-twitter", "title", "长文标题", "text", "long " + text, "tags", "高血压")
                .getJSONObject("data").getString("id");
        Backend.call(null, "login/login", "name", "doctor2", "pwd", "123456");
        String forward = Backend.call(Backend.cookie, "doc/trans-twitter", "id", long_id).getJSONObject("data").getString("id");
        ArticleActivity fa = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("id", forward)).setup().get();
        // The 转发自 prefix marks that the forward itself, not the original, has loaded.
        Backend.idleUntil(() -> text(fa, R.id.article_content).startsWith("转发自"));
        assertEquals(View.VISIBLE, fa.findViewById(R.id.article_long_ll).getVisibility());
        assertEquals("长文标题", text(fa, R.id.article_long_title));
    }

    @Test
    public void authorDeletesThePost() throws Exception {
        String id = newPost(text);
        Backend.signIn(app, "doctor1", "123456");
        ArticleActivity a = open(id);
        a.findViewById(R.id.article_more).performClick();
        // For the author, item 1 of the more menu deletes after a confirm dialog.
        choose(1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Backend.idleUntil(a::isFinishing);
        assertEquals(2, shadowOf(a).getResultCode());
        // The deleted post's detail call must now return top-level status "1".
        assertEquals("1", Backend.call(null, "users/g-twitter-detail", "id", id).getString("status"));
    }

    /** Pulling up while the post has not come (the network is gone) ends the gesture. */
    @Test
    public void loadMoreBeforeThePostArrives() throws Exception {
        String id = newPost(text);
        // The network is dropped before the screen is built, so its first load fails with the 网络异常
        // toast.
        Backend.networkDown();
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("id", id)).setup().get();
        Backend.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // With no post loaded, the pull-up must end with 没有更多数据了.
        assertEquals("没有更多数据了", pullUp(a).getText().toString());
    }

    /** A next page of likes or collects that fails (the network is gone) ends the load-more as failed. */
    @Test
    public void failedNextPageOfLikesAndCollectsEnds() throws Exception {
        String id = newPost(text);
        // Eleven fresh users each like and collect, while the first page is expected to hold 10,
        // so a second page exists to pull.
        for (int i = 0; i < 11; i++) {
            String c = Backend.signUp("u" + System.nanoTime() % 100000000);
            Backend.call(c, "users/a-zan", "t_id", id);
            Backend.call(c, "users/a-collect", "t_id", id);
        }
        // Signs the app in; the returned cookie is not needed.
        patient();
        ArticleActivity a = open(id);
        for (int[] tab : new int[][]{{R.id.article_zan_tab, R.id.article_zan_list}, {R.id.article_collection_tab, R.id.article_collection_list}}) {
            a.findViewById(tab[0]).performClick();
            Backend.idleUntil(() -> tabList(a, tab[1]) != null && tabList(a, tab[1]).getAdapter().getCount() == 10);
            // The network is dropped only for the pull and is restored with Backend.start() after
            // the footer reads 加载失败.
            Backend.networkDown();
            TextView footer = pullUp(a);
            Backend.idleUntil(() -> "加载失败".equals(footer.getText().toString()));
            Backend.start();
            // Advances the main looper 1500 ms so delayed work from the failed load runs before
            // the next tab is pulled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
    }

    /** A voice post plays again after its clip has ended, and after the screen was left and shown again. */
    @Test
    public void voicePlaysAgainAfterItEndsAndAfterLeaving() throws Exception {
        Backend.call(null, "login/login", "name", "doctor1", "pwd", "123456");
        String voice = "v" + System.nanoTime();
        String id = Backend.call(Backend.cookie, "doc/p-twitter", "text", text, "voice", voice, "tags", "高血压").getJSONObject("data").getString("id");
        // An empty clip file is placed in CacheUtil.SOUND_PATH under the MD5 of the voice's URL,
        // where the screen is expected to find a cached clip.
        File clip = new File(CacheUtil.SOUND_PATH, MD5.MD5Encode(Urls.getMp3Url(voice)));
        clip.getParentFile().mkdirs();
        new FileOutputStream(clip).close();
        // Robolectric's MediaPlayer needs MediaInfo for the data source: 1000 ms long with a
        // preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every created player is recorded and set to emulate invalid-state errors, so the list
        // size shows when a new player is made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        try {
            ActivityController<ArticleActivity> c = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("id", id)).setup();
            ArticleActivity a = c.get();
            Backend.idleUntil(() -> text.equals(text(a, R.id.article_voice_title)));
            a.findViewById(R.id.article_voice).performClick();
            // After the first tap, two players exist and the second must be playing.
            assertEquals(2, players.size());
            assertTrue(players.get(1).isPlaying());
            // Idling 1100 ms passes the 1000 ms clip's end, so the next tap must create and start
            // a third player.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            a.findViewById(R.id.article_voice).performClick();
            assertEquals(3, players.size());
            assertTrue(players.get(2).isPlaying());
            // pause, stop, restart, start and resume run the screen through leaving and returning;
            // a tap afterwards must again create and start a new player.
            c.pause().stop().restart().start().resume();
            a.findViewById(R.id.article_voice).performClick();
            assertEquals(4, players.size());
            assertTrue(players.get(3).isPlaying());
        } finally {
            // The cached clip is deleted even when an assertion fails.
            clip.delete();
        }
    }
}
