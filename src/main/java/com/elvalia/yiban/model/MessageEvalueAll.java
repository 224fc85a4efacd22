/*
 * Page of MessageEvalue items: getAll binds a JSON object's list key to the item list and its page
 * key to a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class MessageEvalueAll extends Base {

    private List<MessageEvalue> list;
    private Page page;

    public List<MessageEvalue> getList() {
        return list;
    }

    public void setList(List<MessageEvalue> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static MessageEvalueAll getAll(String object) {
        // A response without list leaves getList returning null, not an empty list, and parse
        // errors reach the caller.
        MessageEvalueAll model = JSON.parseObject(object,MessageEvalueAll.class);
        return model;
    }
}
