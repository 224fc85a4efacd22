/*
 * Page of MessageApp items: getAll binds a JSON object's list key to the item list and its page
 * key to a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class MessageAppAll extends Base {

    private List<MessageApp> list;
    private Page page;

    public List<MessageApp> getList() {
        return list;
    }

    public void setList(List<MessageApp> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static MessageAppAll getAll(String object) {
        // A response without list leaves getList returning null, not an empty list, and parse
        // errors reach the caller.
        MessageAppAll model = JSON.parseObject(object,MessageAppAll.class);
        return model;
    }
}
