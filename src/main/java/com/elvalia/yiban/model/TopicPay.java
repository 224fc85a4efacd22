/*
 * Holds one String, res, which getDetail binds from the res key of a JSON object through fastjson.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class TopicPay extends Base {

    private String res;

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public static TopicPay getDetail(String object) {
        TopicPay model = JSON.parseObject(object,TopicPay.class);
        return model;
    }
}
