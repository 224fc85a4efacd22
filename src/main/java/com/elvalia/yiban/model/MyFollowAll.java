/*
 * Page of MyFollow items: getAll binds a JSON object's list key to the item list and its page key
 * to a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class MyFollowAll extends Base {

    private List<MyFollow> list;
    private Page page;

    public List<MyFollow> getList() {
        return list;
    }

    public void setList(List<MyFollow> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static MyFollowAll getAll(String object) {
        // A response without list leaves getList returning null rather than empty, and parse
        // errors reach the caller.
        MyFollowAll model = JSON.parseObject(object,MyFollowAll.class);
        return model;
    }
}
