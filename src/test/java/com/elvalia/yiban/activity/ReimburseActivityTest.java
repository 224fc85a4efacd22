/*
 * Drives the drug-cost claim end to end under Robolectric against the test backend. A signed-in
 * patient goes through the four wizard steps: the visit, the drugs, the charge slip and the
 * review. The submit then hands its params to the coupon draw, which leads to the success screen,
 * and the claim is checked on the server. The helpers answer each picker screen by taking the
 * intent the click started and feeding back a result. The helpers also drain the main looper,
 * because each step's fragment arrives there.
 */
package com.elvalia.yiban.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalia.yiban.Backend;
import com.elvalia.yiban.R;
import com.elvalia.yiban.model.Medicine;
import com.elvalia.yiban.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.elvalia.yiban.activity.MyAccountActivityTest.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drug-cost claim: the four-step wizard, then the coupon draw that sends it. */
@RunWith(RobolectricTestRunner.class)
public class ReimburseActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        // The charge step receives the slip as a file path from the picture picker, so reading
        // external storage is granted before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Clicks the view and answers the screen it starts for a result. */
    private static void answer(Activity a, int id, int resultCode, Intent data) {
        // The click must come first, so that the screen it starts is the next started intent.
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call answers exactly the
        // screen its own click started and leaves nothing behind for the next answer.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), resultCode, data);
    }

    /** The wizard's next (or submit) button; the step's fragment comes in on the main looper. */
    private static void next(Activity a) {
        a.findViewById(R.id.reimburse_next).performClick();
        // Without this idle the next step's fragment would not be attached yet, and the following
        // findViewById calls would miss its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void wizardThenDrawSendsTheClaim() throws Exception {
        // The returned cookie is kept to read the drug lookup and the stored claim straight from
        // the server, outside the app.
        String cookie = patient();
        ReimburseActivity a = Robolectric.buildActivity(ReimburseActivity.class).setup().get();
        a.findViewById(R.id.reimburse_info_time).performClick();
        // The time picker is a popup window rather than an activity, so it is fetched from the
        // application shadow and confirmed in place.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.reimburse_time_positive).performClick();
        // The pickers are answered with result code 1, not RESULT_OK (-1), which is the code this
        // screen is given for a picked hospital, department or doctor.
        answer(a, R.id.reimburse_info_hospital, 1, new Intent().putExtra("content", "北京协和医院").putExtra("id", "1"));
        answer(a, R.id.reimburse_info_department, 1, new Intent().putExtra("content", "心内科").putExtra("id", "3"));
        answer(a, R.id.reimburse_info_doctor, 1, new Intent().putExtra("content", "张医生"));
        next(a);

        // The medicine is read from the server for the same GTIN the scanner uses, so the scan
        // step gets the same object a real scan would return.
        Medicine m = Medicine.getDetail(Backend.call(cookie, "users/g-medicine", "gtin", "6901234567892").getJSONObject("data").toString());
        answer(a, R.id.reimburse_drug_scan, 1, new Intent().putExtra("medicine", m));
        // The hand-typed text mixes a space and a full-width comma. The assertions below expect
        // three rows from it, with 感冒灵 as the third.
        answer(a, R.id.reimburse_drug_hand, 1, new Intent().putExtra("content", "维生素C 布洛芬，感冒灵"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView hand = (ListView) ((ViewGroup) a.findViewById(R.id.reimburse_drug_hand_pager)).getChildAt(0).findViewById(R.id.reimburse_drug_list);
        // Deleting the third row leaves 维生素C and 布洛芬. Together with the scanned medicine, the
        // review list expects 3 drugs.
        hand.getChildAt(2).findViewById(R.id.reimburse_drug_del).performClick();
        next(a);

        File slip = File.createTempFile("slip", ".png");
        try (FileOutputStream out = new FileOutputStream(slip)) {
            // A blank 60×80 PNG is enough for this step, because only a readable file is needed
            // here and not its content.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(a, R.id.reimburse_charge_hint, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(slip.getPath()))));
        // The slip is handled asynchronously. Pressing next before the charge button shows would
        // try to leave a step that is not ready.
        Backend.idleUntil(() -> a.findViewById(R.id.reimburse_charge_btn).isShown());
        next(a);

        assertEquals("就诊医院：北京协和医院", text(a, R.id.reimburse_apply_hospital));
        assertEquals("出诊医生：张医生", text(a, R.id.reimburse_apply_name));
        assertEquals(3, ((ListView) a.findViewById(R.id.reimburse_apply_drugs)).getAdapter().getCount());
        // On the review step the next button reads 提交, so the following next() submits instead of
        // moving on.
        assertEquals("提交", text(a, R.id.reimburse_next));
        next(a);
        Intent lottery = shadowOf(a).getNextStartedActivity();
        Map<?, ?> params = (Map<?, ?>) lottery.getSerializableExtra("params");
        // drug_info joins the scanned GTIN and the remaining typed names with commas, in list
        // order.
        assertEquals("6901234567892,维生素C,布洛芬", params.get("drug_info"));

        ReimburseLotteryActivity l = Robolectric.buildActivity(ReimburseLotteryActivity.class, lottery).setup().get();
        l.findViewById(R.id.reimburse_lottery_btn).performClick();
        Backend.idleUntil(() -> l.findViewById(R.id.reimburse_lottery_after).isShown());
        // The shown price is turned into the bare amount, for example "¥12.00" becomes "12". The
        // success screen must then read "12元".
        String price = text(l, R.id.reimburse_lottery_price).replace("¥", "").replace(".00", "");
        l.findViewById(R.id.reimburse_lottery_use).performClick();
        Backend.idleUntil(() -> shadowOf(l).peekNextStartedActivity() != null);
        Intent done = shadowOf(l).getNextStartedActivity();
        assertEquals(ReimburseSuccessActivity.class.getName(), done.getComponent().getClassName());
        ReimburseSuccessActivity s = Robolectric.buildActivity(ReimburseSuccessActivity.class, done).setup().get();
        assertEquals(price + "元", text(s, R.id.reimburse_success_price));
        // The _first view is expected to show on this patient's first claim. The invite-code case
        // in the later test uses a different view.
        assertTrue(s.findViewById(R.id.reimburse_success_first).isShown());

        // The newest claim is taken as the first entry of the refund list. It must keep the picked
        // doctor and a doc_result of 1.
        JSONObject claim = Backend.call(cookie, "users/g-refund").getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("张医生", claim.getString("hos_doc"));
        assertEquals(1, claim.getInt("doc_result"));
    }

    /** The first step waits for the visit time. */
    @Test
    public void firstStepWaitsForTheTime() throws Exception {
        patient();
        ReimburseActivity a = Robolectric.buildActivity(ReimburseActivity.class).setup().get();
        next(a);
        // With no visit time picked, next only shows this toast, and the time field stays on
        // screen because the wizard did not move.
        assertEquals("请选择就诊时间！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.reimburse_info_time).isShown());
    }

    /** A later claim naming a doctor the app doesn't know: the used coupon can't be used again, and the invite code is offered. */
    @Test
    public void laterClaimWithUnknownDoctorOffersTheInviteCode() throws Exception {
        String cookie = patient();
        // earn is run before the draw, so the account is expected to already hold one coupon,
        // which the list shows as 已使用.
        MyAccountActivityTest.earn(cookie, 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("hos_name", "北京朝阳医院");
        params.put("doc_name", "赵医生");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ReimburseLotteryActivity.class).putExtra("params", params);
        ReimburseLotteryActivity l = Robolectric.buildActivity(ReimburseLotteryActivity.class, start).setup().get();
        l.findViewById(R.id.reimburse_lottery_btn).performClick();
        ListView used = (ListView) l.findViewById(R.id.reimburse_lottery_list);
        // The coupon list fills after the server answers, so the test waits for its single row
        // before reading it.
        Backend.idleUntil(() -> used.getChildCount() == 1);
        assertEquals("已使用", ((TextView) used.getChildAt(0).findViewById(R.id.reimburse_coupon_use)).getText().toString());
        used.getChildAt(0).findViewById(R.id.reimburse_coupon_use).performClick();
        // Tapping a used coupon must not start any screen. peek leaves the queue untouched for the
        // check below.
        assertEquals(null, shadowOf(l).peekNextStartedActivity());

        // The draw's own use button still ends the claim. The doctor named here is not one the app
        // knows, so the success screen shows the _not_ layout.
        l.findViewById(R.id.reimburse_lottery_use).performClick();
        Backend.idleUntil(() -> shadowOf(l).peekNextStartedActivity() != null);
        ReimburseSuccessActivity s = Robolectric.buildActivity(ReimburseSuccessActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
        assertTrue(s.findViewById(R.id.reimburse_success_not_ll).isShown());
        // The shown code must match the invite code kept in shared preferences. The length check
        // below makes sure it is not blank.
        assertEquals(SPUtils.get(s, "login_invite_code", ""), text(s, R.id.reimburse_success_code));
        assertTrue(text(s, R.id.reimburse_success_code).length() > 0);
        // A long press copies the code to the system clipboard, which the test reads back.
        s.findViewById(R.id.reimburse_success_code).performLongClick();
        ClipboardManager clip = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(s, R.id.reimburse_success_code), clip.getText().toString());
    }
}
