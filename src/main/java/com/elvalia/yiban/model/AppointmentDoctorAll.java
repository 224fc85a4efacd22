/*
 * Holds one page of AppointmentDoctor entries together with its Page, parsed from a single JSON
 * object by getAll.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class AppointmentDoctorAll extends Base {

    private List<AppointmentDoctor> list;
    private Page page;

    public List<AppointmentDoctor> getList() {
        return list;
    }

    public void setList(List<AppointmentDoctor> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Expects an object with list and page keys, not a bare array; a missing key leaves the
     * matching field null.
     */
    public static AppointmentDoctorAll getAll(String object) {
        AppointmentDoctorAll model = JSON.parseObject(object,AppointmentDoctorAll.class);
        return model;
    }
}
