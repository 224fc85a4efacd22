/*
 * Parses one page of hospitals: getAll binds a JSON object's list key to a List of Hospital and
 * its page key to a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class HospitalAll extends Base {

    private List<Hospital> list;
    private Page page;

    public List<Hospital> getList() {
        return list;
    }

    public void setList(List<Hospital> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static HospitalAll getAll(String object) {
        // Parse errors are not caught here; a response without list leaves getList returning null,
        // not an empty list.
        HospitalAll model = JSON.parseObject(object,HospitalAll.class);
        return model;
    }
}
