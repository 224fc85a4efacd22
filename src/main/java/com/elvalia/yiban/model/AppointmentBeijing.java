/*
 * A named piece of HTML, read in bulk from a JSON array by getList.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class AppointmentBeijing extends Base {

    private String name;
    private String html;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * Each array element becomes one instance, in the array's order; keys other than name and html
     * are ignored.
     */
    public static List<AppointmentBeijing> getList(String object) {
        List<AppointmentBeijing> list = JSON.parseArray(object,AppointmentBeijing.class);
        return list;
    }
}
