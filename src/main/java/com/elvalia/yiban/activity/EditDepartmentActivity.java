/*
 * Lets the user pick or type a department name and returns it to the caller. Departments come from
 * the local database: the left list holds top-level departments, and tapping one reloads the right
 * list with its children and moves the white highlight. Tapping a child fills the text and returns
 * at once, while the complete button returns the typed text and refuses blank input. complete
 * sends the chosen id only while the text still equals the name picked from the list; otherwise it
 * sends id "0".
 */
package com.elvalia.yiban.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.adapter.ListCommonAdapter;
import com.elvalia.yiban.adapter.ViewHolder;
import com.elvalia.yiban.base.BaseActivity;
import com.elvalia.yiban.db.GenericDAO;
import com.elvalia.yiban.model.Department;
import com.elvalia.yiban.utils.ToastUtil;

import java.util.List;

public class EditDepartmentActivity extends BaseActivity{

    //数据库

    private SQLiteDatabase db;

    //视图

    private TextView tv_complete;
    private EditText et_content;
    private ListView lv_parent;
    private ListView lv_child;

    //数据

    private List<Department> list_parent;
    private List<Department> list_child;

    //通用

    private ListCommonAdapter adapter_parent;
    private ListCommonAdapter adapter_child;
    /**
     * Highlighted parent row; row 0 is highlighted when the screen opens.
     */
    private int depart_position = 0;
    /**
     * depart_id and depart_name record the last child picked; they stay "0" and empty until a
     * child is tapped.
     */
    private String depart_id = "0";
    private String depart_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_department);
        // One writable handle from GenericDAO serves every department query on this screen.
        db = GenericDAO.getInstance(application).getWritableDatabase();
        initView();
    }

    private void initView() {
        tv_complete=(TextView)findViewById(R.id.edit_department_btn);
        et_content=(EditText)findViewById(R.id.edit_department_edit);
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is refused; a typed name with no list pick leaves depart_name empty,
                // so complete sends id "0".
                if(et_content.getText().toString().trim().equals("")){
                    ToastUtil.showShort(application,"请填写科室名称");
                }else{
                    complete();
                }
            }
        });

        lv_parent = (ListView)findViewById(R.id.edit_department_parent);
        lv_child = (ListView)findViewById(R.id.edit_department_child);

        list_parent =  Department.getSuperDepart(db);
        // The child list starts with the departments Department.getDepart returns for id 1, while
        // parent row 0 is highlighted.
        list_child = Department.getDepart(db,1);

        adapter_parent = new ListCommonAdapter<Department>(this,R.layout.item_department,list_parent) {
            @Override
            public void convert(ViewHolder holder, Department department) {
                holder.setText(R.id.department_name,department.getDepart_name());
                // Only the row at depart_position is white and the rest are grey; rows are redrawn
                // after each parent tap.
                if(holder.getItemPosition() == depart_position){
                    holder.setBackgroundColor(R.id.department_name,getResources().getColor(R.color.white));
                }else {
                    holder.setBackgroundColor(R.id.department_name, getResources().getColor(R.color.grey_f2));
                }
            }
        };
        lv_parent.setAdapter(adapter_parent);

        adapter_child = new ListCommonAdapter<Department>(this,R.layout.item_ill,list_child) {
            @Override
            public void convert(ViewHolder holder, Department department) {
                holder.setText(R.id.ill_name,department.getDepart_name());
            }
        };
        lv_child.setAdapter(adapter_child);

        lv_parent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                depart_position = position;
                // list_child is cleared and refilled rather than reassigned, so it stays the list
                // object adapter_child was built with; setting the adapter again makes lv_child
                // redraw from the top.
                list_child.clear();
                list_child.addAll(Department.getDepart(db,list_parent.get(position).getId()));
                adapter_parent.notifyDataSetChanged();
                lv_child.setAdapter(adapter_child);
            }
        });

        lv_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                et_content.setText(list_child.get(position).getDepart_name());
                depart_id = list_child.get(position).getId() + "";
                depart_name = list_child.get(position).getDepart_name();
                // Picking a child returns at once; the text now equals depart_name, so complete
                // sends that child's id.
                complete();
            }
        });
    }

    @Override
    public void refresh(Object... param) {

    }

    private void complete(){
        Intent intent = new Intent();
        intent.putExtra("content",et_content.getText().toString().trim());
        // Example: pick a child named "Cardiology" with id 12 and the text matches, so id "12" is
        // sent; edit the text to "Cardio" and the names differ, so id "0" is sent with the typed
        // text.
        if(et_content.getText().toString().trim().equals(depart_name)){
            intent.putExtra("id",depart_id);
        }else {
            intent.putExtra("id", "0");
        }
        setResult(1,intent);
        finish();
    }
}
