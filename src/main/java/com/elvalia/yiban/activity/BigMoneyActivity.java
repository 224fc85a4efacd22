/*
 * Runs a three-wheel slot machine game against the user's account balance. On creation the handler
 * is built first so it can receive replies, and then the balance is fetched. Pressing the button
 * starts all three wheels with random scroll lengths. When the third wheel stops, updateStatus
 * turns the three positions into a multiplier, and game sends the stake and multiplier to the
 * server. The server reply lets the handler update the shown balance. The price, stake, money and
 * times fields carry the state between these steps, so they must be set in that order.
 */
package com.elvalia.yiban.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.model.MyAccount;
import com.elvalia.yiban.utils.MD5;
import com.elvalia.yiban.utils.SPUtils;
import com.elvalia.yiban.utils.ToastUtil;
import com.elvalia.yiban.view.wheel.OnWheelChangedListener;
import com.elvalia.yiban.view.wheel.OnWheelScrollListener;
import com.elvalia.yiban.view.wheel.WheelView;
import com.elvalia.yiban.view.wheel.adapters.AbstractWheelAdapter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大转盘，虚拟游戏
 */
public class BigMoneyActivity extends BaseActivity implements View.OnClickListener {

    private WheelView wv_1, wv_2, wv_3;
    private TextView tv_money, tv_minus, tv_plus, tv_price;
    private Button btn;

    /**
     * Bet amount chosen with the minus and plus controls; it never drops below 1 because the minus
     * click refuses to go lower.
     */
    private int price = 1;
    // the stake checked against the balance when the wheels start; the game plays this one
    private int stake = 1;
    /**
     * Balance shown on screen. It starts at 0 until the account reply arrives, so the button
     * refuses any bet before then.
     */
    private float money = 0;
    private MyAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_money);
        initHandler();
        initView();
        loadData();
    }

    @Override
    public void refresh(Object... param) {

    }

    private void initHandler() {
        // Every reply from getStringVolley arrives here, keyed by the request code passed to that
        // call (51 for the account, 83 for the game).
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case -1:// 失败
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;

                    case 51:// 用户账户明细
                        account = MyAccount.getDetail((String) msg.obj);
                        money = account.getTotal();
                        tv_money.setText("" + money);
                        break;
                    // The case uses the multiplier that game stored in times, so times must still
                    // hold that spin's value when the reply arrives.
                    case 83:// 老虎机-游戏

                        switch (times) {
                            case 0:
                                ToastUtil.showShort(application, "\u5f88\u9057\u61be\uff0c\u672c\u6b21\u672a\u4e2d\u5956");
                                break;
                            case 2:
                            case 4:
                                ToastUtil.showShort(application, "\u606d\u559c\u4e2d\u5956\uff01");
                                break;
                        }
                        // The net change to the balance is stake times (times minus 1). For
                        // example, with stake 3: a multiplier of 4 adds 9, a multiplier of 2 adds
                        // 3, and a multiplier of 0 subtracts 3, which means the whole stake is
                        // lost.
                        money = money + stake * (times - 1);
                        tv_money.setText("" + money);

                        // Sets result code 1 so the activity that opened this one can tell that a
                        // game was played.
                        setResult(1);
                        break;
                }
            }
        };
    }

    private void initView() {
        wv_1 = (WheelView) findViewById(R.id.big_money_wheel1);
        wv_2 = (WheelView) findViewById(R.id.big_money_wheel2);
        wv_3 = (WheelView) findViewById(R.id.big_money_wheel3);

        tv_money = (TextView) findViewById(R.id.big_money_money);
        tv_minus = (TextView) findViewById(R.id.big_money_minus);
        tv_plus = (TextView) findViewById(R.id.big_money_plus);
        tv_price = (TextView) findViewById(R.id.big_money_price);
        btn = (Button) findViewById(R.id.big_money_btn);

        tv_minus.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        btn.setOnClickListener(this);

        initWheel(wv_1);
        initWheel(wv_2);
        initWheel(wv_3);
        // Only wheel 3 gets the listeners, so the end of its scroll is what triggers scoring. It
        // is given the longest duration (7000 ms) when spun.
        wv_3.addChangingListener(changedListener);
        wv_3.addScrollingListener(scrolledListener);

        tv_money.setText("" + money);
    }

    /**
     * Gives the wheel ten image items and a cyclic layout. The wheel is disabled, so it only moves
     * when the code calls scroll.
     */
    private void initWheel(WheelView wheel) {
        wheel.setViewAdapter(new SlotMachineAdapter(this));
        wheel.setCurrentItem(0);

        wheel.setCyclic(true);
        wheel.setEnabled(false);
    }


    // Wheel scrolled flag
    private boolean wheelScrolled = false;

    // Wheel scrolled listener
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            // While this flag is true, onClick will not start another spin and the changed
            // listener stays silent.
            wheelScrolled = true;
        }

        public void onScrollingFinished(WheelView wheel) {
            wheelScrolled = false;
            System.out.println("\u8f6e\u5b50---->" + wheel.getCurrentItem());

            updateStatus();
        }
    };

    // Wheel changed listener
    private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                System.out.println("\u8f6e\u5b50item---->" + wheel.getCurrentItem());
            }
        }
    };

    /**
     * Updates status
     */
    private void updateStatus() {
        // Three equal positions pay a multiplier of 4, three different positions pay 0, and any
        // single matching pair pays 2. For example, positions 3, 3 and 7 give game(2).
        int position1 = wv_1.getCurrentItem();
        int position2 = wv_2.getCurrentItem();
        int position3 = wv_3.getCurrentItem();
        if (position1 == position2 && position2 == position3) {
            // Equal items
            game(4);
        } else if (position1 != position2 && position2 != position3 && position1 != position3) {
            // Different items
            game(0);
        } else {
            // Two items
            game(2);
        }

    }

    // Slot machine Adapter
    private class SlotMachineAdapter extends AbstractWheelAdapter {
        final int IMAGE_WIDTH = 160;
        final int IMAGE_HEIGHT = 160;
        /**
         * Every item view is meant to be 160 by 160 pixels, matching the size that loadImage
         * scales bitmaps to.
         */
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
        // Image resources
        private final int items[] = new int[]{R.mipmap.slot_1, R.mipmap.slot_2, R.mipmap.slot_3, R.mipmap.slot_4, R.mipmap.slot_5, R.mipmap.slot_6, R.mipmap.slot_7, R.mipmap.slot_8, R.mipmap.slot_9, R.mipmap.slot_10};

        private Context context;

        // Cached images
        private List<SoftReference<Bitmap>> images;

        /**
         * Constructor
         */
        public SlotMachineAdapter(Context context) {
            this.context = context;

            // Decodes and scales all ten images up front. Each one is held only by a
            // SoftReference, so the system may reclaim it under memory pressure.
            images = new ArrayList<SoftReference<Bitmap>>(items.length);
            for (int id : items) {
                images.add(new SoftReference<Bitmap>(loadImage(id)));
            }
        }

        private Bitmap loadImage(int id) {
            Bitmap original = BitmapFactory.decodeResource(context.getResources(), id);
            Bitmap scaled = Bitmap.createScaledBitmap(original, IMAGE_WIDTH, IMAGE_HEIGHT, true);
            return scaled;
        }


        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view;
            ImageView img;

            if (cachedView == null) {
                view = LayoutInflater.from(application).inflate(R.layout.item_big_money, null);
                img = (ImageView) view.findViewById(R.id.big_money_img);
                view.setTag(img);
            } else {
                img = (ImageView) cachedView.getTag();
                view = cachedView;
            }

            SoftReference<Bitmap> bitmapRef = images.get(index);
            Bitmap bitmap = bitmapRef.get();

            // The soft reference has been cleared, so the image is decoded again and cached in a
            // fresh reference at the same index.
            if (bitmap == null) {
                bitmap = loadImage(items[index]);
                images.set(index, new SoftReference(bitmap));
            }

            img.setImageBitmap(bitmap);

            return view;
        }
    }


    /**
     * Requests the first page of account data with a page size of 1. The reply, under code 51,
     * sets money and the balance text.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page_size", "1");//每页个数
        params.put("page_no", "1");//第几页
        getStringVolley("users/g-account", params, 51);
    }

    private int times = 0;

    /**
     * 触发游戏，以确定输赢
     *
     * @param times 中奖倍数
     */
    private void game(int times) {
        // The multiplier is saved here so that the handler's case 83 can compute the payout once
        // the server answers.
        this.times = times;

        Map<String, String> params = new HashMap<>();
        params.put("selfmoney", "" + stake); // 本金
        params.put("flowmoney", "" + stake * times); // 流通金额
        // The pass value is an MD5 of the stored login phone number plus a fixed suffix. If no
        // number is stored, the empty default is used.
        params.put("pass", MD5.MD5Encode((String) SPUtils.get(this, "login_user_tel", "") + "yiban"));
        getStringVolley("tools/m-game", params, 83);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.big_money_minus:
                if (price <= 1) {
                    ToastUtil.showShort(application, "\u4e0b\u6ce8\u91d1\u989d\u4e0d\u80fd\u5c11\u4e8e1\u5143");
                    return;
                }
                price--;
                tv_price.setText(price + ".00\u5143");

                break;
            case R.id.big_money_plus:
                price++;
                tv_price.setText(price + ".00\u5143");

                break;
            case R.id.big_money_btn:
                // The bet is compared against the last balance the server returned; a larger bet
                // is refused with a toast.
                if (price > money) {
                    ToastUtil.showShort(application, "\u4f59\u989d\u4e0d\u8db3");
                    return;
                }

                if (!wheelScrolled) {
                    // The price is copied into stake only when a spin actually starts. Later plus
                    // or minus clicks therefore cannot change the amount this spin reports.
                    stake = price;
                    // Each wheel scrolls by 50 to 59, 70 to 79 or 90 to 99 items, over 3, 5 and 7
                    // seconds respectively.
                    wv_1.scroll((int) (Math.random() * 10) + 50, 3000);
                    wv_2.scroll((int) (Math.random() * 10) + 70, 5000);
                    wv_3.scroll((int) (Math.random() * 10) + 90, 7000);
                }
                break;
        }
    }
}
