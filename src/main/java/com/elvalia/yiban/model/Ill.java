/*
 * Reads illness rows from the local gd_depart_ill SQLite table: getIllList loads full rows for one
 * super_depart_id, and selectIllName returns names containing a search text. Both open a cursor,
 * map each row with a private helper and close the cursor in finally. When the query fails, each
 * returns an empty list rather than throwing.
 */
package com.elvalia.yiban.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Ill extends Base {

    private String ill_name;
    private int super_depart_id;
    private int detail_depart_id;
    private int ill_id;

    public String getIll_name() {
        return ill_name;
    }

    public void setIll_name(String ill_name) {
        this.ill_name = ill_name;
    }

    public int getSuper_depart_id() {
        return super_depart_id;
    }

    public void setSuper_depart_id(int super_depart_id) {
        this.super_depart_id = super_depart_id;
    }

    public int getDetail_depart_id() {
        return detail_depart_id;
    }

    public void setDetail_depart_id(int detail_depart_id) {
        this.detail_depart_id = detail_depart_id;
    }

    public int getIll_id() {
        return ill_id;
    }

    public void setIll_id(int ill_id) {
        this.ill_id = ill_id;
    }


    public static List<Ill> getIllList(SQLiteDatabase db, int id){
        List<Ill> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The id is written into the SQL as a quoted literal, and the selected column order
            // must match indexes 0 to 3 read in toIll.
            cursor = db.rawQuery("SELECT ill_name,super_depart_id,detail_depart_id,ill_id FROM gd_depart_ill WHERE super_depart_id='"+id+"'",null);
            // moveToFirst returns false when there are no rows, so the do-while never reads an
            // empty cursor.
            if(cursor.moveToFirst()){
                do{
                    list.add(toIll(cursor));
                }while(cursor.moveToNext());
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                try {
                    cursor.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return list;
    }


    public static List<String> selectIllName(SQLiteDatabase db,String name){
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The text is bound as a parameter and wrapped in %, so "cold" becomes "%cold%" and
            // matches any name containing it; an empty text matches every non-null name.
            cursor = db.rawQuery("SELECT ill_name FROM gd_depart_ill WHERE ill_name like ?",new String[]{"%"+name+"%"});
            if(cursor.moveToFirst()){
                do{
                    list.add(toName(cursor));
                }while(cursor.moveToNext());
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                try {
                    cursor.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * The indexes follow the SELECT order in getIllList; reordering either side mixes up the
     * fields.
     */
    private static Ill toIll(Cursor cursor){
        Ill d = new Ill();
        d.setIll_name(cursor.getString(0));
        d.setSuper_depart_id(cursor.getInt(1));
        d.setDetail_depart_id(cursor.getInt(2));
        d.setIll_id(cursor.getInt(3));
        return d;
    }

    private static String toName(Cursor cursor){
        return cursor.getString(0);
    }

}
