/*
 * Holds one page of Forward entries plus its Page, both filled by getAll.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ForwardAll extends Base {

    private List<Forward> list;
    private Page page;

    public List<Forward> getList() {
        return list;
    }

    public void setList(List<Forward> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Parses one JSON object; fastjson fills list and page by key and leaves either null when its
     * key is missing.
     */
    public static ForwardAll getAll(String object) {
        ForwardAll model = JSON.parseObject(object,ForwardAll.class);
        return model;
    }
}
