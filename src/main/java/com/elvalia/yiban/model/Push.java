package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Not a Base subclass. The sample below shows the shape: a target url plus key/value pairs held as
 * PushParam entries.
 */
public class Push {

    /**{"url":"订阅页","param":
     * [{"key":"话题id","value":"1"}]}
     */

    private String url;
    private List<PushParam> param;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<PushParam> getParam() {
        return param;
    }

    public void setParam(List<PushParam> param) {
        this.param = param;
    }

    public static Push getDetail(String object) {
        Push model = JSON.parseObject(object,Push.class);
        return model;
    }
}
