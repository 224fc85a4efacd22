/*
 * Wraps a page of DoctorNew entries with its Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class DoctorNewAll extends Base {

    private List<DoctorNew> list;
    private Page page;

    public List<DoctorNew> getList() {
        return list;
    }

    public void setList(List<DoctorNew> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Reads an object holding list and page keys, whereas DoctorNew.getList reads a bare array; a
     * missing key leaves its field null.
     */
    public static DoctorNewAll getAll(String object) {
        DoctorNewAll model = JSON.parseObject(object,DoctorNewAll.class);
        return model;
    }
}
