/*
 * Pairs a single post with its page of comments, built from one JSON reply by getDetail.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class ArticleDetail {

    /*
    twitter_info	obejct	动态信息
    twitter_list	obejct	评论列表
    */
    private Article twitter_info;
    private ArticleEvaluePage twitter_list;


    public Article getTwitter_info() {
        return twitter_info;
    }

    public void setTwitter_info(Article twitter_info) {
        this.twitter_info = twitter_info;
    }

    public ArticleEvaluePage getTwitter_list() {
        return twitter_list;
    }

    public void setTwitter_list(ArticleEvaluePage twitter_list) {
        this.twitter_list = twitter_list;
    }

    public static ArticleDetail getDetail(String object){
        // Turns an empty transinfo array into an empty object before parsing; only the exact text
        // with no space after the colon is matched.
        object  = object.replaceAll("\"transinfo\":\\[\\]","\"transinfo\": {}");


        ArticleDetail articleDetail = JSON.parseObject(object,ArticleDetail.class);
        return articleDetail;
    }
}
