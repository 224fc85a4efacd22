/*
 * Page of Topic items: getAll binds a JSON object's list key to the item list and its page key to
 * a Page.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class TopicAll extends Base {

    private List<Topic> list;
    private Page page;

    public List<Topic> getList() {
        return list;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public static TopicAll getAll(String object) {
        // A response without list leaves getList returning null rather than empty, and parse
        // errors reach the caller.
        TopicAll model = JSON.parseObject(object,TopicAll.class);
        return model;
    }
}
