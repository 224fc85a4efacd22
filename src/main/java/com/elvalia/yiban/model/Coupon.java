/*
 * Coupon entries, parsed as a batch from a JSON array by getList and otherwise plain beans.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class Coupon extends Base {

    private String id;
    /**
     * price stays a String, so it is shown as sent and must be parsed before any arithmetic.
     */
    private String price;
    private String end_str;
    /**
     * used is an int, so an element without that key reads as 0.
     */
    private int used;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEnd_str() {
        return end_str;
    }

    public void setEnd_str(String end_str) {
        this.end_str = end_str;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public static List<Coupon> getList(String object) {
        List<Coupon> list = JSON.parseArray(object,Coupon.class);
        return list;
    }
}
