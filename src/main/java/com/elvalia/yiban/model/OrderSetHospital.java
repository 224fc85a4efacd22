/*
 * Bean for one entry of an array response. The static getList binds a JSON array of objects to a
 * List of these through fastjson, filling id, hos_name, depart_name, price, spe_price, is_open,
 * visit_time and visit_time_v2 from keys of the same names.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * visit_time holds the schedule as JSON text for OrderSetTime.getList; visit_time_v2 is the
 * weekly schedule already parsed. check is only the local radio state.
 */
public class OrderSetHospital extends Base {

    private String id;
    private String hos_name;
    private String depart_name;
    /**
     * Both prices are Strings, so no numeric conversion or rounding happens here; callers that
     * compare or add them must parse them.
     */
    private String price;
    private String spe_price;
    /**
     * is_open is an int, so an absent is_open key reads as 0.
     */
    private int is_open;
    private String visit_time;
    private List<OrderSetTime> visit_time_v2;
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public String getDepart_name() {
        return depart_name;
    }

    public void setDepart_name(String depart_name) {
        this.depart_name = depart_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSpe_price() {
        return spe_price;
    }

    public void setSpe_price(String spe_price) {
        this.spe_price = spe_price;
    }

    public int getIs_open() {
        return is_open;
    }

    public void setIs_open(int is_open) {
        this.is_open = is_open;
    }

    public String getVisit_time() {
        return visit_time;
    }

    public void setVisit_time(String visit_time) {
        this.visit_time = visit_time;
    }

    public List<OrderSetTime> getVisit_time_v2() {
        return visit_time_v2;
    }

    public void setVisit_time_v2(List<OrderSetTime> visit_time_v2) {
        this.visit_time_v2 = visit_time_v2;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public static List<OrderSetHospital> getList(String object) {
        // parseArray expects the text to be a JSON array, unlike the getAll and getDetail methods
        // of the other beans, which parse one object; parse errors are not caught here and reach
        // the caller.
        List<OrderSetHospital> list = JSON.parseArray(object,OrderSetHospital.class);
        return list;
    }
}
