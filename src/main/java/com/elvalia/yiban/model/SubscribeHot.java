/*
 * Binds a JSON array into SubscribeHot items with fastjson; each item has an id and a name,
 * attencount and is_subscription ints, and its own list of SubscribeArticle.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class SubscribeHot extends Base{

    private String id;
    private String name;
    private int attencount;
    private int is_subscription;
    private List<SubscribeArticle> twitter_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAttencount() {
        return attencount;
    }

    public void setAttencount(int attencount) {
        this.attencount = attencount;
    }

    public int getIs_subscription() {
        return is_subscription;
    }

    public void setIs_subscription(int is_subscription) {
        this.is_subscription = is_subscription;
    }

    public List<SubscribeArticle> getTwitter_list() {
        return twitter_list;
    }

    public void setTwitter_list(List<SubscribeArticle> twitter_list) {
        this.twitter_list = twitter_list;
    }

    /**
     * parseArray applies this class to each element of the array, and the setter's generic type
     * makes each nested twitter_list bind as SubscribeArticle.
     */
    public static List<SubscribeHot> getList(String object){
        List<SubscribeHot> list = JSON.parseArray(object,SubscribeHot.class);
        return list;
    }
}
