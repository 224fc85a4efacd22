package com.elvalia.yiban.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class OrderSetTime extends Base{

    private String time;
    private List<OrderSetTimeDetail> detail;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<OrderSetTimeDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<OrderSetTimeDetail> detail) {
        this.detail = detail;
    }

    /**
     * The detail array arrives as an escaped string. Removing every backslash and the quotes
     * around it turns it into a real array: "detail":"[{\"a\":1}]" becomes "detail":[{"a":1}].
     */
    public static List<OrderSetTime> getList(String array) {
        List<OrderSetTime> list = new ArrayList<>();
        array = array.replace("\\", "").replace("\"detail\":\"[","\"detail\":[").replace("}]\"","}]");
        Log.v("JSONArray",array);
        list = JSON.parseArray(array,OrderSetTime.class);
        return list;
    }
}
