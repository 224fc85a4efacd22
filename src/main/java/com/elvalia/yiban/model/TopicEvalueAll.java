/*
 * Page of TopicEvalue items: getAll binds a JSON object's list key to the item list and its page
 * key to a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class TopicEvalueAll extends Base {

    private List<TopicEvalue> list;
    private Page page;

    public List<TopicEvalue> getList() {
        return list;
    }

    public void setList(List<TopicEvalue> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static TopicEvalueAll getAll(String object) {
        // A response without list leaves getList returning null, not an empty list, and parse
        // errors reach the caller.
        TopicEvalueAll model = JSON.parseObject(object,TopicEvalueAll.class);
        return model;
    }
}
