/*
 * Holds one page of appointments plus its Page data, built in one step by getAll.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class AppointmentAll extends Base {

    private List<Appointment> list;
    private Page page;

    public List<Appointment> getList() {
        return list;
    }

    public void setList(List<Appointment> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * fastjson fills list and page through the setters by key name; a key missing from the text
     * leaves that field null.
     */
    public static AppointmentAll getAll(String object) {
        AppointmentAll model = JSON.parseObject(object,AppointmentAll.class);
        return model;
    }
}
