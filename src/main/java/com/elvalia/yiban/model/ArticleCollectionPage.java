/*
 * Holds one page of ArticleCollection entries plus its Page, parsed from a JSON object by the
 * static getPage.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ArticleCollectionPage extends Base {

    private List<ArticleCollection> list;
    private Page page;

    public List<ArticleCollection> getList() {
        return list;
    }

    public void setList(List<ArticleCollection> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Static and taking the JSON text, so it overloads rather than replaces the no-argument getter
     * that returns the stored Page.
     */
    public static ArticleCollectionPage getPage(String object) {
        ArticleCollectionPage model = JSON.parseObject(object,ArticleCollectionPage.class);
        return model;
    }
}
