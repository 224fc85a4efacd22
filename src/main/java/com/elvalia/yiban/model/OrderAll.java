/*
 * Page of Order items: getAll binds a JSON object's list key to the item list and its page key to
 * a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class OrderAll extends Base {

    private List<Order> list;
    private Page page;

    public List<Order> getList() {
        return list;
    }

    public void setList(List<Order> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static OrderAll getAll(String object) {
        // A response without list leaves getList returning null rather than empty, and parse
        // errors reach the caller.
        OrderAll model = JSON.parseObject(object,OrderAll.class);
        return model;
    }
}
