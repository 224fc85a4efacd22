/*
 * id and name pairs, read from a JSON array by getList in the array's order.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class CaseTag extends Base {

    private String id;
    private String name;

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

    /**
     * Each element becomes one CaseTag; fastjson ignores keys other than id and name.
     */
    public static List<CaseTag> getList(String object) {
        List<CaseTag> list = JSON.parseArray(object,CaseTag.class);
        return list;
    }
}
