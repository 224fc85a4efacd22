/*
 * Picks a city and returns it as a `Place` with result code 1 under the "place" extra. The list
 * holds every city from the local database, sorted with PinyinComparator. A header row offers
 * shortcuts for the current city, nationwide and six fixed cities. A sidebar index shows its
 * letter in a small overlay window. Every pick removes that overlay before finishing, and
 * onDestroy removes it only if it is still attached.
 */
package com.elvalia.yiban.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.NameAdapter;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.db.GenericDAO;
import com.elvalia.yiban.model.Place;
import com.elvalia.yiban.utils.PinyinComparator;
import com.elvalia.yiban.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectPlaceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mDialogText, tv_location, tv_all, tv_1, tv_2, tv_99, tv_3,
            tv_19, tv_18;
    private WindowManager mWindowManager;
    private View head;
    private ListView lv_place;
    private NameAdapter adapter;
    /**
     * Used for the current-city shortcut; it stays 1 unless the application has a city name to
     * look up.
     */
    private int city_id = 1;
    private SideBar mSideBar;
    private List<Place> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_place);
        initView();
    }

    @Override
    public void refresh(Object... value) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pick has removed the overlay already; leaving by back or otherwise has not.
        if (mDialogText.getParent() != null) {
            mWindowManager.removeView(mDialogText);
        }
    }

    private void initView() {
        head = LayoutInflater.from(this).inflate(R.layout.head_place, null);
        mDialogText = (TextView) LayoutInflater.from(this).inflate(
                R.layout.textview_letter, null);
        tv_location = (TextView) head.findViewById(R.id.place_location);
        tv_all = (TextView) head.findViewById(R.id.place_all);
        tv_1 = (TextView) head.findViewById(R.id.place_1);
        tv_2 = (TextView) head.findViewById(R.id.place_2);
        tv_99 = (TextView) head.findViewById(R.id.place_99);
        tv_3 = (TextView) head.findViewById(R.id.place_3);
        tv_19 = (TextView) head.findViewById(R.id.place_19);
        tv_18 = (TextView) head.findViewById(R.id.place_18);
        lv_place = (ListView) findViewById(R.id.place_list);
        mSideBar = (SideBar) findViewById(R.id.place_sidebar);

        tv_location.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_99.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_19.setOnClickListener(this);
        tv_18.setOnClickListener(this);

        // The DB lookup runs only when a located city name exists; otherwise the location label
        // keeps its layout text and `city_id` stays 1.
        if (!application.city.equals("")) {
            tv_location.setText(application.city);
            city_id = GenericDAO.getInstance(application).getCityId(
                    application.city);
        }

        // Must come before setAdapter, because older Android versions only accept header views
        // added before the adapter is set. The header row itself is not selectable; only its
        // labels pick a city.
        lv_place.addHeaderView(head, null, false);
        // The overlay starts hidden.
        mDialogText.setVisibility(View.INVISIBLE);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // A 200×200 px window that takes neither focus nor touches, so input still reaches the
        // list underneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(200, 200,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        
        initData();

        // Sorting before the list is handed to the adapter keeps rows and `list` in the same
        // order, which the position lookup in the click handler relies on.
        Collections.sort(list, new PinyinComparator());
        NameAdapter adapter = new NameAdapter(SelectPlaceActivity.this, list);
        lv_place.setAdapter(adapter);
        mSideBar.setListView(lv_place);
        mSideBar.setTextView(mDialogText);
        
        lv_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent();
                // position 0 is the header view
                intent.putExtra("place",
                        (Serializable) list.get(position - 1));
                // Uses the same result code and extra key as the header shortcuts, so the caller
                // handles both kinds of pick the same way.
                setResult(1, intent);
                // Removed here so that onDestroy finds no parent and does not remove it a second
                // time.
                mWindowManager.removeView(mDialogText);
                finish();
            }
        });

    }
    
    private void initData(){
        // Loads every city through `Place.listCityAll` into the shared `list`; this must run
        // before the sort and the adapter that follow.
        SQLiteDatabase db = GenericDAO.getInstance(this).getWritableDatabase();
        list.addAll(Place.listCityAll(db));
    }

    @Override
    public void onClick(View v) {
        // Each header label maps to a fixed name and id, with 0 meaning nationwide; the
        // current-city label uses `city_id` from initView.
        Intent intent = new Intent();
        Place place = new Place();
        switch (v.getId()) {
            // 当前城市
            case R.id.place_location:
                place.setName(tv_location.getText().toString());
                place.setId(city_id);

                break;
            // 全国
            case R.id.place_all:
                place.setName("全国");
                place.setId(0);
                break;
            // 北京
            case R.id.place_1:
                place.setName("北京市");
                place.setId(1);
                break;
            // 上海
            case R.id.place_2:
                place.setName("上海市");
                place.setId(2);
                break;
            // 成都
            case R.id.place_99:
                place.setName("成都市");
                place.setId(99);
                break;
            // 天津
            case R.id.place_3:
                place.setName("天津市");
                place.setId(3);
                break;
            // 深圳市
            case R.id.place_19:
                place.setName("深圳市");
                place.setId(19);
                break;
            // 广州
            case R.id.place_18:
                place.setName("广州市");
                place.setId(18);
                break;
        }
        // `Place` is put into the intent as a Serializable, matching the cast used for list picks.
        intent.putExtra("place", place);
        setResult(1, intent);
        // Removing the overlay before finish leaves nothing for the check in onDestroy to remove.
        mWindowManager.removeView(mDialogText);
        finish();

    }
}
