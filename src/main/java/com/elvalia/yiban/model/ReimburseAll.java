/*
 * Page of Reimburse items: getAll binds a JSON object's list key to the item list and its page key
 * to a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ReimburseAll extends Base {

    private List<Reimburse> list;
    private Page page;

    public List<Reimburse> getList() {
        return list;
    }

    public void setList(List<Reimburse> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static ReimburseAll getAll(String object) {
        // A response without list leaves getList returning null rather than empty, and parse
        // errors reach the caller.
        ReimburseAll model = JSON.parseObject(object,ReimburseAll.class);
        return model;
    }
}
