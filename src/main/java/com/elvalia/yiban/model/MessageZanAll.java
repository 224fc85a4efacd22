/*
 * Page of MessageZan items: getAll binds a JSON object's list key to the item list and its page
 * key to a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class MessageZanAll extends Base {

    private List<MessageZan> list;
    private Page page;

    public List<MessageZan> getList() {
        return list;
    }

    public void setList(List<MessageZan> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static MessageZanAll getAll(String object) {
        // A response without list leaves getList returning null, not an empty list, and parse
        // errors reach the caller.
        MessageZanAll model = JSON.parseObject(object,MessageZanAll.class);
        return model;
    }
}
