package com.elvalia.yiban.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the gd_departments table. Top-level departments have super_depart_id 0; the others
 * name their parent there.
 */
public class Department extends Base {

    private int id;
    private String depart_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDepart_name() {
        return depart_name;
    }

    public void setDepart_name(String depart_name) {
        this.depart_name = depart_name;
    }

    /**
     * The top-level departments, in id order.
     */
    public static List<Department> getSuperDepart(SQLiteDatabase db){
        return getDepart(db, 0);
    }

    /**
     * The departments under the one whose id is given, in id order. Errors give an empty or
     * partial list.
     */
    public static List<Department> getDepart(SQLiteDatabase db, int id){
        List<Department> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT id,name FROM gd_departments WHERE super_depart_id=? ORDER BY id",new String[]{String.valueOf(id)});
            if(cursor.moveToFirst()){
                do{
                    Department d = new Department();
                    d.setId(cursor.getInt(0));
                    d.setDepart_name(cursor.getString(1));
                    list.add(d);
                }while(cursor.moveToNext());
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return list;
    }
}
