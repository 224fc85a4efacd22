/*
 * Builds pager pages from a list of drug lists, one inner list per page. Each page shows name and
 * type rows with a delete control in a list view. A delete hands the fragment a flat index, worked
 * out from the page and row, together with the which value given at construction.
 */
package com.elvalia.yiban.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.yiban.R;
import com.elvalia.yiban.app.AppContext;
import com.elvalia.yiban.base.Drug;
import com.elvalia.yiban.fragment.ReimburseDrugFragment;
import com.elvalia.yiban.view.MyMesureListView;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class ReimburseDrugAdapter extends RecyclingPagerAdapter {

    private List<List<Drug>> list;
    private AppContext appContext;
    private int which;
    private ReimburseDrugFragment fragment;

    public ReimburseDrugAdapter(List<List<Drug>> list,
                                AppContext appContext, ReimburseDrugFragment fragment,
                                int which) {
        this.list = list;
        this.appContext = appContext;
        this.fragment = fragment;
        this.which = which;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        // A new page view is inflated on every call and convertView is not used, so each page gets
        // a fresh list adapter over its own inner list.
        View view = LayoutInflater.from(appContext).inflate(
                R.layout.item_reimburse_drug_pager, container, false);
        MyMesureListView listView = (MyMesureListView) view.findViewById(R.id.reimburse_drug_list);
        ListCommonAdapter<Drug> adapter = new ListCommonAdapter<Drug>(fragment.getActivity(), R.layout.item_reimburse_drug, list.get(position)) {
            @Override
            protected void onConvertViewCreated(View itemView) {
                super.onConvertViewCreated(itemView);
                AutoUtils.autoSize(itemView);
            }

            @Override
            public void convert(final ViewHolder holder, Drug drug) {
                holder.setText(R.id.reimburse_drug_name,drug.getName());
                holder.setText(R.id.reimburse_drug_type,drug.getType());
                holder.setOnClickListener(R.id.reimburse_drug_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index counts eight rows per page, so row 2 on page 1 gives 1*8+2 =
                        // 10.
                        fragment.delDrug(position*8+holder.getItemPosition(),which);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public int getCount() {
        return list.size();
    }

}
