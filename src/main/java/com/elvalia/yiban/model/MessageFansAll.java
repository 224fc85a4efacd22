/*
 * Page of MessageFans items: getAll binds a JSON object's list key to the item list and its page
 * key to a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class MessageFansAll extends Base {

    private List<MessageFans> list;
    private Page page;

    public List<MessageFans> getList() {
        return list;
    }

    public void setList(List<MessageFans> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static MessageFansAll getAll(String object) {
        // A response without list leaves getList returning null, not an empty list, and parse
        // errors reach the caller.
        MessageFansAll model = JSON.parseObject(object,MessageFansAll.class);
        return model;
    }
}
