/*
 * Turns a JSON array text into OrderSetTime items, each pairing a time string with a list of
 * OrderSetTimeDetail.
 */
package com.elvalia.yiban.model;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
     * The detail array may arrive as an escaped string; it is parsed as JSON in its turn, so
     * "detail":"[{\"a\":1}]" reads as "detail":[{"a":1}].
     */
    public static List<OrderSetTime> getList(String array) {
        // Logs the raw input at verbose level under the tag JSONArray before parsing.
        Log.v("JSONArray",array);
        JSONArray days = JSON.parseArray(array);
        // A null parse result skips the loop and yields a null list below, not an empty one.
        for (int i = 0; days != null && i < days.size(); i++) {
            JSONObject day = days.getJSONObject(i);
            // Only string-typed details are reparsed; a detail that is already an array is left
            // for toJavaList to bind directly.
            if (day.get("detail") instanceof String) {
                // The replacement happens in place in the same JSONObject, so toJavaList below
                // reads the parsed array.
                day.put("detail", JSON.parseArray(day.getString("detail")));
            }
        }
        List<OrderSetTime> list = days == null ? null : days.toJavaList(OrderSetTime.class);
        return list;
    }
}
