package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * id starts as "", so a topic whose vote object is empty reads as having no vote.
 */
public class Vote extends Base {

    private String id = "";
    private List<VoteInfo> info;
    private int mod;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<VoteInfo> getInfo() {
        return info;
    }

    public void setInfo(List<VoteInfo> info) {
        this.info = info;
    }

    public int getMod() {
        return mod;
    }

    public void setMod(int mod) {
        this.mod = mod;
    }

    public static Vote getDetail(String object) {
        Vote model = JSON.parseObject(object,Vote.class);
        return model;
    }
}
