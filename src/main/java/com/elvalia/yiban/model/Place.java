package com.elvalia.yiban.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A city from the gd_city table; id 0 stands for the whole country. letter is the first letter of
 * the name's pinyin, used to group the A-Z list.
 */
public class Place extends Base {

    private int id;
    private String name;
    private String letter;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * Every city. Errors give an empty or partial list.
     */
    public static List<Place> listCityAll(SQLiteDatabase db){
        List<Place> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT ID,Name,Letter FROM gd_city",null);
            if(cursor.moveToFirst()){
                do{
                    Place d = new Place();
                    d.setId(cursor.getInt(0));
                    d.setName(cursor.getString(1));
                    d.setLetter(cursor.getString(2));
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
