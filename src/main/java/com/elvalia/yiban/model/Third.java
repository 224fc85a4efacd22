/*
 * Bean of two Strings, tname and ttype, with two fastjson entry points: getList for a JSON array
 * of such objects and getDetail for a single object.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class Third extends Base {

    private String tname;
    private String ttype;

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getTtype() {
        return ttype;
    }

    public void setTtype(String ttype) {
        this.ttype = ttype;
    }

    public static List<Third> getList(String object) {
        // getList needs array text; text holding a single object belongs to getDetail.
        List<Third> list = JSON.parseArray(object,Third.class);
        return list;
    }

    public static Third getDetail(String object) {
        Third model = JSON.parseObject(object,Third.class);
        return model;
    }
}
