/*
 * Not a Base subclass; getDetail binds one JSON object into two Subscribe lists, my_tags and
 * recom_tags, and a list whose key is absent stays null rather than empty.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class SubscribeAll {

    private List<Subscribe> my_tags;
    private List<Subscribe> recom_tags;


    public List<Subscribe> getMy_tags() {
        return my_tags;
    }

    public void setMy_tags(List<Subscribe> my_tags) {
        this.my_tags = my_tags;
    }

    public List<Subscribe> getRecom_tags() {
        return recom_tags;
    }

    public void setRecom_tags(List<Subscribe> recom_tags) {
        this.recom_tags = recom_tags;
    }

    public static SubscribeAll getDetail(String object) {
        SubscribeAll model = JSON.parseObject(object,SubscribeAll.class);
        return model;
    }
}
