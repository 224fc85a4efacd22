/*
 * Pairs a name with a uuid. getList parses JSON array text with fastjson into a list that has one
 * Weiyi for each element of the array.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class Weiyi extends Base {

    private String name;
    private String uuid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static List<Weiyi> getList(String object) {
        List<Weiyi> list = JSON.parseArray(object,Weiyi.class);
        return list;
    }
}
