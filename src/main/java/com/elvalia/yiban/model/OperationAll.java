/*
 * Page of Operation items: getAll binds a JSON object's list key to the item list and its page key
 * to a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class OperationAll extends Base {

    private List<Operation> list;
    private Page page;

    public List<Operation> getList() {
        return list;
    }

    public void setList(List<Operation> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static OperationAll getAll(String object) {
        // A response without list leaves getList returning null rather than empty, and parse
        // errors reach the caller.
        OperationAll model = JSON.parseObject(object,OperationAll.class);
        return model;
    }
}
