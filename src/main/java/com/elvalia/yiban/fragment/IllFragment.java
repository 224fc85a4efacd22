/*
 * Lets the user pick illnesses by department: a left list of top-level departments read from the
 * local SQLite database, and a right list of the illnesses of the chosen department. The selected
 * names live in a string list passed in through instance(). Tapping an illness toggles its name in
 * that list in place and reports through onFragmentInteraction. The adapters draw the highlighted
 * department and the checked illnesses from shared fields, so each tap updates the field first and
 * then refreshes the list.
 */
package com.elvalia.yiban.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseFragment;
import com.elvalia.yiban.db.GenericDAO;
import com.elvalia.yiban.model.Department;
import com.elvalia.yiban.model.Ill;

import java.io.Serializable;
import java.util.List;

public class IllFragment extends BaseFragment {

    private View view;

    /**
     * Names of the selected illnesses; convert and the ill click handler both read it, so the
     * fragment needs its arguments set through instance().
     */
    private List<String> list;

    private ListCommonAdapter adapter_department;
    public ListCommonAdapter adapter_ill;
    private ListView lv_department,lv_ill;
    private List<Department> list_department;
    private List<Ill> list_ill;

    /**
     * Index of the highlighted department row; starts at 0, so the first row is highlighted before
     * any tap.
     */
    private int depart_position=0;

    private SQLiteDatabase db;

    public static IllFragment instance(List<String> list){
        IllFragment fragment=new IllFragment();
        Bundle bundle = new Bundle();
        // The cast to Serializable throws if the caller's List implementation is not serializable,
        // so callers should pass something like an ArrayList.
        bundle.putSerializable("list",(Serializable) list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            list=(List<String>)getArguments().getSerializable("list");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ill, container, false);
        // The database is opened before initView because both lists are queried from it there.
        db= GenericDAO.getInstance(application).getWritableDatabase();

        initView();

        return view;
    }

    private void initView(){
        lv_department =(ListView)view.findViewById(R.id.ill_list_department);
        lv_ill =(ListView)view.findViewById(R.id.ill_list_ill);

        list_department=Department.getSuperDepart(db);
        // The illnesses shown before any department tap come from department id 1.
        list_ill=Ill.getIllList(db, 1);

        adapter_department= new ListCommonAdapter<Department>(baseActivity,R.layout.item_department,list_department) {
            @Override
            public void convert(ViewHolder holder, Department department) {
                holder.setText(R.id.department_name,department.getDepart_name());
                // The selected department row is white and the rest are grey, so moving the
                // highlight only needs depart_position changed and a refresh.
                if(holder.getItemPosition()==depart_position){
                    holder.setBackgroundColor(R.id.department_name, getResources().getColor(R.color.white));
                }else{
                    holder.setBackgroundColor(R.id.department_name, getResources().getColor(R.color.grey_f2));
                }
            }
        };
        lv_department.setAdapter(adapter_department);

        adapter_ill= new ListCommonAdapter<Ill>(baseActivity,R.layout.item_ill,list_ill) {
            @Override
            public void convert(ViewHolder holder, Ill ill) {
                holder.setText(R.id.ill_name,ill.getIll_name());
                // A name found in the selection list is drawn in the theme colour with its check
                // mark shown; all others are grey with no mark.
                if(list.contains(ill.getIll_name())){
                    holder.setTextColor(R.id.ill_name,getResources().getColor(R.color.theme_green));
                    holder.setVisible(R.id.ill_select,true);

                }else{
                    holder.setTextColor(R.id.ill_name,getResources().getColor(R.color.grey_2a));
                    holder.setVisible(R.id.ill_select,false);
                }
            }
        };
        lv_ill.setAdapter(adapter_ill);

        lv_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                depart_position=position;
                // list_ill is emptied and refilled rather than reassigned, so it stays the same
                // object the ill adapter was built with; setting the adapter again then redraws
                // the ill list from its top.
                list_ill.clear();
                list_ill.addAll(Ill.getIllList(db,list_department.get(position).getId()));
                adapter_department.notifyDataSetChanged();
                lv_ill.setAdapter(adapter_ill);
            }
        });

        lv_ill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name=list_ill.get(position).getIll_name();
                // Toggle: with selection [A], tapping A removes it, while tapping B gives [A, B];
                // remove(Object) drops only the first matching name.
                if(list.contains(name)){
                    list.remove(name);
                }else{
                    list.add(name);
                }
                adapter_ill.notifyDataSetChanged();
                onFragmentInteraction("tag");
            }
        });
    }
}
