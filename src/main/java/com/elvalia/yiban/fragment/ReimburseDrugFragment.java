/*
 * Collects the drugs for a reimbursement in two ways, barcode scan and typed names, and shows each
 * list in its own pager of 8 drugs per page. Scanning uses request code 1 and keeps each drug's
 * name and GTIN code; typing uses request code 2 and splits the text into names only. After every
 * add or delete, the matching list is re-paged and its pager gets a new adapter, which is handed
 * this fragment so it can call delDrug back. checkParam needs at least one drug in either list.
 * setParam joins scan codes and typed names into "drug_info" and also writes a display string of
 * names into ReimburseActivity.drugs.
 */
package com.elvalia.yiban.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.activity.EditActivity;
import com.elvalia.yiban.activity.ReimburseActivity;
import com.elvalia.yiban.activity.ScanCodeActivity;
import com.elvalia.yiban.adapter.ReimburseDrugAdapter;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.base.Drug;
import com.elvalia.yiban.model.Medicine;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class: ReimburseDrugFragment
 */

public class ReimburseDrugFragment extends BaseFragment implements View.OnClickListener {

    private View view;

    /**
     * Both adapters are replaced with new instances on every change, never updated in place.
     */
    private ReimburseDrugAdapter adapter_scan;
    private ReimburseDrugAdapter adapter_hand;

    private ViewPager pager_scan;
    private ViewPager pager_hand;

    private TextView tv_scan;
    private TextView tv_hand;

    /**
     * The two source lists. Scanned drugs carry a code and a name, typed drugs only a name.
     */
    private List<Drug> list_scan = new ArrayList<>();
    private List<Drug> list_hand = new ArrayList<>();

    /**
     * Pages built from the source lists by toPageScan and toPageHand. They are rebuilt from
     * scratch on every change, so edit the source lists, not these.
     */
    private List<List<Drug>> list_scan_page = new ArrayList<>();
    private List<List<Drug>> list_hand_page = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reimburse_drug, container,
                false);
        initView();
        return view;
    }

    /*********************************************** 初始化view ********************************************************/

    private void initView() {
        tv_scan = (TextView) view.findViewById(R.id.reimburse_drug_scan);
        pager_scan = (ViewPager) view.findViewById(R.id.reimburse_drug_scan_pager);
        tv_hand = (TextView) view.findViewById(R.id.reimburse_drug_hand);
        pager_hand = (ViewPager) view.findViewById(R.id.reimburse_drug_hand_pager);
        tv_scan.setOnClickListener(this);
        tv_hand.setOnClickListener(this);

        // Runs at start so each pager already has one empty page before any drug is added.
        scanAdapter();
        handAdapter();
    }

    /*********************************************** 检测参数 ********************************************************/

    public boolean checkParam() {
        boolean flag = true;
        // Passes as long as either list has a drug.
        if (list_scan.size() + list_hand.size() == 0) {
            ToastUtil.showShort(application, "请添加药品！");
            flag = false;
        }
        return flag;
    }

    /*********************************************** 设置参数 ********************************************************/

    public void setParam(Map<String, String> params) {
        // The static field is cleared first, so repeated calls do not append to earlier text.
        ReimburseActivity.drugs = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list_scan.size(); i++) {
            // A comma follows each scanned item except the last one, unless typed items follow.
            // For scans A, B and typed C, drug_info is "codeA,codeB,C" and drugs is
            // "nameA,nameB,C".
            String comma = (i < list_scan.size() - 1 || list_hand.size() > 0) ? "," : "";
            sb.append(list_scan.get(i).getCode() + comma);
            ReimburseActivity.drugs += list_scan.get(i).getName() + comma;
        }
        for (int i = 0; i < list_hand.size(); i++) {
            // The last typed item gets no trailing comma.
            if (i == (list_hand.size() - 1)) {
                sb.append(list_hand.get(i).getName());
                ReimburseActivity.drugs += list_hand.get(i).getName();
            } else {
                sb.append(list_hand.get(i).getName() + ",");
                ReimburseActivity.drugs += list_hand.get(i).getName() + ",";
            }
        }
        params.put("drug_info", sb.toString());
    }

    /*********************************************** 拓展方法 ********************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String[] name;
        switch (requestCode) {
            case 1://扫码添加
                // Only resultCode 1 counts as success. RESULT_OK is -1, so it would be ignored
                // here.
                if (resultCode == 1) {
                    Drug drug = new Drug();
                    Medicine medicine = (Medicine) data.getSerializableExtra("medicine");
                    drug.setName(medicine.getName());
                    // The GTIN becomes the code that setParam sends.
                    drug.setCode(medicine.getGtin());
                    list_scan.add(drug);
                    scanAdapter();
                }
                break;
            case 2://手动添加
                if (resultCode == 1) {
                    // Spaces and full-width commas become commas, and one pass folds ",," into
                    // ",". For example, "a， b" becomes "a,,b" and then "a,b". Longer runs can
                    // still leave empty tokens, which the check below drops.
                    name = data.getStringExtra("content").replace(" ", ",").replace("，", ",").replace(",,", ",").split(",");
                    for (int i = 0; i < name.length; i++) {
                        if (!name[i].equals("")) {
                            Drug drug = new Drug();
                            drug.setName(name[i]);
                            list_hand.add(drug);
                        }
                    }
                    // The pager is rebuilt once, after all names from the input have been added.
                    handAdapter();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reimburse_drug_scan://扫描条码
                Intent intent = new Intent(getActivity(), ScanCodeActivity.class);
                // Request code 1 routes the scanner's result to case 1 of onActivityResult.
                intent.putExtra("from", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.reimburse_drug_hand://手动添加
                Intent intent2 = new Intent(getActivity(), EditActivity.class);
                intent2.putExtra("title", "手动添加");
                intent2.putExtra("hint", "输入药品名，以逗号或空格隔开");
                startActivityForResult(intent2, 2);
                break;
        }
    }

    /**
     * 扫码模块分页
     */
    private void toPageScan() {
        // Cleared first because the page list is rebuilt fully, not patched.
        list_scan_page.clear();
        // This gives one page per 8 drugs, at least one. 0 drugs give one empty page, 9 give pages
        // of 8 and 1, and 8 give one full page.
        int size = Math.max(1, (list_scan.size() + 7) / 8);
        for (int i = 0; i < size; i++) {
            List<Drug> list_item = new ArrayList<>();
            for (int j = 0; j < 8; j++) {
                int index = i * 8 + j;
                // index + 1 <= size is the same as index < size, so the last page may hold fewer
                // than 8 drugs.
                if ((index + 1) <= list_scan.size()) {
                    list_item.add(list_scan.get(index));
                }
            }
            list_scan_page.add(list_item);
        }
    }

    /**
     * 手动添加模块分页
     */
    private void toPageHand() {
        list_hand_page.clear();
        // Same paging rule as toPageScan: 8 per page and at least one page.
        int size = Math.max(1, (list_hand.size() + 7) / 8);
        for (int i = 0; i < size; i++) {
            List<Drug> list_item = new ArrayList<>();
            for (int j = 0; j < 8; j++) {
                int index = i * 8 + j;
                if ((index + 1) <= list_hand.size()) {
                    list_item.add(list_hand.get(index));
                }
            }
            list_hand_page.add(list_item);
        }
    }

    /**
     * 删除药品
     *
     * @param position 药品位置
     * @param flag     添加方式，1.扫码 2.手动
     */
    public void delDrug(int position, int flag) {
        // position indexes the whole source list, not a page. A flag other than 1 or 2 changes
        // nothing, and an out-of-range position throws IndexOutOfBoundsException.
        switch (flag) {
            case 1://扫码
                list_scan.remove(position);
                scanAdapter();
                break;
            case 2://手动
                list_hand.remove(position);
                handAdapter();
                break;
        }
    }

    /**
     * 加载扫码模块
     */
    private void scanAdapter() {
        toPageScan();
        // The trailing 1 and 2 tell the adapter which list it shows, matching the flag delDrug
        // expects back.
        adapter_scan = new ReimburseDrugAdapter(list_scan_page, application, this,
                1);
        pager_scan.setAdapter(adapter_scan);
    }

    /**
     * 加载手动模块
     */
    private void handAdapter() {
        toPageHand();
        adapter_hand = new ReimburseDrugAdapter(list_hand_page, application, this,
                2);
        pager_hand.setAdapter(adapter_hand);
    }
}
