/*
 * Binds a JSON array into SubscribeDoctor items with fastjson, each carrying uid, docinfo and
 * dochot strings, an is_attention int and a nested list of SubscribeArticle.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class SubscribeDoctor extends Base{

    /**
     * uid: "1481",
     * dochot: "麻醉科主任医师",
     * is_attention:"1"
     * twitter_list: [Object]
     */

    private String uid;
    /**
     * Present in the fields but not in the sample above, so it stays null when the key is not
     * sent.
     */
    private String docinfo;
    private String dochot;
    /**
     * The sample sends "1" as a string; fastjson converts it to this int, and an absent key leaves
     * 0.
     */
    private int is_attention;
    private List<SubscribeArticle> twitter_list;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDocinfo() {
        return docinfo;
    }

    public void setDocinfo(String docinfo) {
        this.docinfo = docinfo;
    }

    public String getDochot() {
        return dochot;
    }

    public void setDochot(String dochot) {
        this.dochot = dochot;
    }

    public int getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public List<SubscribeArticle> getTwitter_list() {
        return twitter_list;
    }

    public void setTwitter_list(List<SubscribeArticle> twitter_list) {
        this.twitter_list = twitter_list;
    }

    public static List<SubscribeDoctor> getList(String object){
        List<SubscribeDoctor> list = JSON.parseArray(object,SubscribeDoctor.class);
        return list;
    }
}
