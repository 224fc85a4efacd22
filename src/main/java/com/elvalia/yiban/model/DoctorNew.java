/*
 * One doctor entry in list form, read in bulk from a JSON array by getList. Its keys differ from
 * Doctor's: uid and real_name here against user_id and user_name there, so the two classes do not
 * read the same JSON.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class DoctorNew extends Base {

    private String uid;
    private String real_name;
    private String title;
    private String depart_name;
    private String hos_name;
    /**
     * is_attention is an int, so an element without that key reads as 0.
     */
    private int is_attention;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepart_name() {
        return depart_name;
    }

    public void setDepart_name(String depart_name) {
        this.depart_name = depart_name;
    }

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public int getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    /**
     * Each array element becomes one DoctorNew, in order.
     */
    public static List<DoctorNew> getList(String object) {
        List<DoctorNew> list = JSON.parseArray(object,DoctorNew.class);
        return list;
    }
}
