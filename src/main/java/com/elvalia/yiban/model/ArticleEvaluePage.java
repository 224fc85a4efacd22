/*
 * Holds one page of ArticleEvalue entries with its Page, built from a JSON object in one call.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ArticleEvaluePage extends Base {

    private List<ArticleEvalue> list;
    private Page page;

    public List<ArticleEvalue> getList() {
        return list;
    }

    public void setList(List<ArticleEvalue> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Shares the name getPage with the instance getter but is static and takes text, so the two
     * calls never clash.
     */
    public static ArticleEvaluePage getPage(String object) {
        ArticleEvaluePage model = JSON.parseObject(object,ArticleEvaluePage.class);
        return model;
    }
}
