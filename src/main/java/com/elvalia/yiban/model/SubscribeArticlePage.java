/*
 * Binds one page of results with fastjson: an is_subscription int, a list of SubscribeArticle and
 * a nested Page that holds the paging counters.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class SubscribeArticlePage extends Base{

    private int is_subscription;
    private List<SubscribeArticle> list;
    private Page page;

    public int getIs_subscription() {
        return is_subscription;
    }

    public void setIs_subscription(int is_subscription) {
        this.is_subscription = is_subscription;
    }

    public List<SubscribeArticle> getList() {
        return list;
    }

    public void setList(List<SubscribeArticle> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * This static getPage(String) differs from the instance getter getPage() by its parameter, so
     * the two overloads coexist.
     */
    public static SubscribeArticlePage getPage(String object) {
        SubscribeArticlePage model = JSON.parseObject(object,SubscribeArticlePage.class);
        return model;
    }
}
