/*
 * Holds four int counters that getDetail binds from one JSON object with fastjson. The sample
 * keeps the counts as quoted strings such as "9"; fastjson converts those to int, and a key
 * missing from the text leaves its counter at 0.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class MyMessage extends Base{

    /**"app_msg_count":"0","comment_count":"2","zan_count":"9","atten_count":"0"*/

    private int app_msg_count;
    private int comment_count;
    private int zan_count;
    private int atten_count;

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getApp_msg_count() {
        return app_msg_count;
    }

    public void setApp_msg_count(int app_msg_count) {
        this.app_msg_count = app_msg_count;
    }

    public int getZan_count() {
        return zan_count;
    }

    public void setZan_count(int zan_count) {
        this.zan_count = zan_count;
    }

    public int getAtten_count() {
        return atten_count;
    }

    public void setAtten_count(int atten_count) {
        this.atten_count = atten_count;
    }

    /**
     * The class token tells fastjson which setters to call, one for each matching key.
     */
    public static MyMessage getDetail(String object) {
        MyMessage model = JSON.parseObject(object, MyMessage.class);
        return model;
    }
}
