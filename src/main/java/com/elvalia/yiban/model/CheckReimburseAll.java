/*
 * Holds a page of CheckReimburse entries and its Page, parsed from one JSON object by getAll.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class CheckReimburseAll extends Base {

    private List<CheckReimburse> list;
    private Page page;

    public List<CheckReimburse> getList() {
        return list;
    }

    public void setList(List<CheckReimburse> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Reads an object with list and page keys; an empty list key yields an empty list, while a
     * missing one leaves null.
     */
    public static CheckReimburseAll getAll(String object) {
        CheckReimburseAll model = JSON.parseObject(object,CheckReimburseAll.class);
        return model;
    }
}
