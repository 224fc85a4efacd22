/*
 * Shows the appointment settings screen: a master switch, an add button and a list of hospital
 * entries, each of which can be viewed, toggled or deleted. onCreate builds the handler, then the
 * views and adapter, then requests the settings, so both exist before any reply is handled. Each
 * click sends a request through getStringVolley tagged with a TaskType, and the matching case in
 * requestHandler updates the shared set, list and is_open and redraws the adapter. Closing or
 * deleting an entry first shows a confirmation tip, and refresh acts on that tip's flag using the
 * row index saved in open_position or del_position.
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.model.OrderSet;
import com.elvalia.yiban.model.OrderSetHospital;
import com.elvalia.yiban.utils.ToastUtil;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：预约设置
 */

public class OrderSetActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_add;
    private SwitchButton mSwitchButton;
    private ListView lv_hospital;

    private ListCommonAdapter adapter;
    /**
     * Backing list given to the adapter once; initDatas clears and refills this same instance
     * instead of replacing it, so the adapter keeps showing it.
     */
    private List<OrderSetHospital> list = new ArrayList<>();
    /**
     * Local copy of set's reg_isopen as a boolean; convert reads it to enable or grey rows, and
     * setOpen reads it to choose the value to send.
     */
    private boolean is_open = false;
    /**
     * Row index saved when a row's open button is clicked; read later by refresh("open") and by
     * the DOC_M_REGLISTSTATUS case.
     */
    private int open_position;
    /**
     * Row index saved when a row's delete button is clicked; read later by refresh("del") and by
     * the DOC_D_REGLIST case.
     */
    private int del_position;

    /**
     * Settings parsed from the DOC_G_REGISTER reply; it stays null until that reply arrives, and
     * the DOC_S_ISOPEN case dereferences it.
     */
    private OrderSet set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_set);
        initHandler();
        initView();
        getSet();
    }

    private void initHandler() {
        requestHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TaskType.ERROR:
                        ToastUtil.showShort(application, (String) msg.obj);
                        break;
                    case TaskType.DOC_S_ISOPEN:
                        // The reply body is not read here; the local state is flipped instead, so
                        // reg_isopen 0 becomes 1 with is_open true, and any other value becomes 0
                        // with is_open false.
                        if (set.getReg_isopen() == 0) {
                            set.setReg_isopen(1);
                            is_open = true;
                        } else {
                            set.setReg_isopen(0);
                            is_open = false;
                        }
                        mSwitchButton.setChecked(is_open);
                        // Every row must be redrawn because convert enables or greys each row
                        // according to is_open.
                        adapter.notifyDataSetChanged();
                        btn_add.setEnabled(is_open);
                        break;
                    case TaskType.DOC_G_REGISTER:
                        set = OrderSet.getDetail((String) msg.obj);
                        initDatas();
                        break;
                    case TaskType.DOC_M_REGLISTSTATUS:
                        // Flips only the local is_open of the row at open_position, 1 to 0 or 0 to
                        // 1; the reply body is not read.
                        OrderSetHospital hospital = list.get(open_position);
                        if (hospital.getIs_open() == 0) {
                            hospital.setIs_open(1);
                        } else {
                            hospital.setIs_open(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case TaskType.DOC_D_REGLIST:
                        // Removes the entry at the index captured when its delete button was
                        // clicked.
                        list.remove(del_position);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }


    private void initView() {
        mSwitchButton = (SwitchButton) findViewById(R.id.order_set_switch);
        btn_add = (Button) findViewById(R.id.order_set_add);
        lv_hospital = (ListView) findViewById(R.id.order_set_list);

        mSwitchButton.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        adapter = new ListCommonAdapter<OrderSetHospital>(this, R.layout.item_order_set, list) {
            @Override
            public void convert(final ViewHolder holder, final OrderSetHospital hospital) {
                // Three row states: master off disables all three buttons and greys every text;
                // master on with the row open enables all buttons, labels the toggle 关闭 and shows
                // the price in theme green; master on with the row closed enables only the toggle,
                // labelled 开启, and greys the texts.
                if (is_open) {
                    holder.setEnable(R.id.order_set_open, true);
                    if (hospital.getIs_open() == 1) {
                        holder.setEnable(R.id.order_set_look, true);
                        holder.setEnable(R.id.order_set_del, true);
                        holder.setText(R.id.order_set_open, "关闭");
                        holder.setTextColor(R.id.order_set_name, getResources().getColor(R.color.grey_2a));
                        holder.setTextColor(R.id.order_set_department, getResources().getColor(R.color.grey_2a));
                        holder.setTextColor(R.id.order_set_price_before, getResources().getColor(R.color.grey_2a));
                        holder.setTextColor(R.id.order_set_price, getResources().getColor(R.color.theme_green));
                        holder.setTextColor(R.id.order_set_price_after, getResources().getColor(R.color.grey_2a));
                    } else {
                        holder.setEnable(R.id.order_set_look, false);
                        holder.setEnable(R.id.order_set_del, false);
                        holder.setText(R.id.order_set_open, "开启");
                        holder.setTextColor(R.id.order_set_name, getResources().getColor(R.color.grey_94));
                        holder.setTextColor(R.id.order_set_department, getResources().getColor(R.color.grey_94));
                        holder.setTextColor(R.id.order_set_price_before, getResources().getColor(R.color.grey_94));
                        holder.setTextColor(R.id.order_set_price, getResources().getColor(R.color.grey_94));
                        holder.setTextColor(R.id.order_set_price_after, getResources().getColor(R.color.grey_94));
                    }
                } else {
                    holder.setEnable(R.id.order_set_look, false);
                    holder.setEnable(R.id.order_set_open, false);
                    holder.setEnable(R.id.order_set_del, false);
                    holder.setTextColor(R.id.order_set_name, getResources().getColor(R.color.grey_94));
                    holder.setTextColor(R.id.order_set_department, getResources().getColor(R.color.grey_94));
                    holder.setTextColor(R.id.order_set_price_before, getResources().getColor(R.color.grey_94));
                    holder.setTextColor(R.id.order_set_price, getResources().getColor(R.color.grey_94));
                    holder.setTextColor(R.id.order_set_price_after, getResources().getColor(R.color.grey_94));
                }
                // Texts are set after the colours on every call, whatever the state, so each row
                // shows its own name, department and price.
                holder.setText(R.id.order_set_name, hospital.getHos_name());
                holder.setText(R.id.order_set_department, hospital.getDepart_name());
                holder.setText(R.id.order_set_price, hospital.getPrice());

                holder.setOnClickListener(R.id.order_set_look, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderSetActivity.this, OrderSetDetailActivity.class);
                        // The entry is looked up by the holder's current position rather than by
                        // the hospital captured in this closure.
                        intent.putExtra("hospital", list.get(holder.getItemPosition()));
                        startActivity(intent);
                    }
                });
                holder.setOnClickListener(R.id.order_set_open, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open_position = holder.getItemPosition();
                        // Only closing needs confirmation: the "open" tip leads to refresh, which
                        // calls setOpenItem for open_position. Opening a closed row sends the
                        // request at once.
                        if (hospital.getIs_open() == 1) {
                            mDialogUtils.showTips("open", "确定关闭吗？", "用户将无法预约");
                        } else {
                            setOpenItem(hospital.getId());
                        }
                    }
                });
                holder.setOnClickListener(R.id.order_set_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        del_position = holder.getItemPosition();
                        // Nothing is sent here; refresh with the "del" flag sends the deletion for
                        // del_position.
                        mDialogUtils.showTips("del", "确定删除吗？", "删除后该医院信息将不再保留");
                    }
                });
            }
        };

        lv_hospital.setAdapter(adapter);
    }

    private void initDatas() {
        // Any nonzero reg_isopen counts as on, so a value of 2 also gives is_open true.
        if (set.getReg_isopen() == 0) {
            is_open = false;
        } else {
            is_open = true;
        }
        mSwitchButton.setChecked(is_open);
        btn_add.setEnabled(is_open);
        list.clear();
        list.addAll(set.getList());
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取预约设置
     */
    private void getSet() {
        Map<String, String> params = new HashMap<>();
        // Sends no parameters; the DOC_G_REGISTER case parses the reply into set and calls
        // initDatas.
        getStringVolley("doc/g-register", params, TaskType.DOC_G_REGISTER);
    }

    /**
     * 设置预约是否开启
     */
    private void setOpen() {
        Map<String, String> params = new HashMap<>();
        // Sends the opposite of the current state: is_open true sends "0" and false sends "1". The
        // switch and rows change only in the DOC_S_ISOPEN case.
        if (is_open) {
            params.put("is_open", "0");
        } else {
            params.put("is_open", "1");
        }
        getStringVolley("doc/s-isopen", params, TaskType.DOC_S_ISOPEN);
    }

    /**
     * 切换单个医院的预约开启状态
     */
    private void setOpenItem(String id) {
        // Only the id is sent, with no target state; the local flip happens in the
        // DOC_M_REGLISTSTATUS case.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        getStringVolley("doc/m-regliststatus", params, TaskType.DOC_M_REGLISTSTATUS);
    }

    private void delOrderItem(String id) {
        // Only the id is sent; the row is removed locally in the DOC_D_REGLIST case.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        getStringVolley("doc/d-reglist", params, TaskType.DOC_D_REGLIST);
    }

    @Override
    public void refresh(Object... param) {
        // The flags "open" and "del" match the first arguments passed to mDialogUtils.showTips in
        // convert; "refresh" reloads all settings.
        String flag = (String) param[0];
        switch (flag) {
            case "open":
                setOpenItem(list.get(open_position).getId());
                break;
            case "del":
                delOrderItem(list.get(del_position).getId());
                break;
            case "refresh":
                getSet();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_set_switch:
                setOpen();
                break;
            case R.id.order_set_add:
                Intent intent = new Intent(this, OrderSetHospitalActivity.class);
                // Opens the editor with an empty OrderSetHospital and from set to 1.
                intent.putExtra("hospital", new OrderSetHospital());
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
        }
    }
}
