/*
 * One entry of TopicEvalueAll.list, bound by fastjson. It holds id, tid, uid, uname, re_uid,
 * re_uname, text and add_time as Strings, and four ints: is_good, is_zan, zanc and comcount.
 */
package com.elvalia.yiban.model;

public class TopicEvalue extends Base {

    private String id;
    private String tid;
    private String uid;
    private String uname;
    /**
     * re_uid and re_uname stay null when the JSON has no such keys, so callers check for null
     * before using them.
     */
    private String re_uid;
    private String re_uname;
    private String text;
    /**
     * add_time is a String here, while MessageZan stores its add_time as a long.
     */
    private String add_time;
    private int is_good;
    private int is_zan;
    /**
     * zanc and comcount are ints that read 0 when absent. Like is_zan and is_good, none of them is
     * kept in step with another field by this class.
     */
    private int zanc;
    private int comcount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getRe_uid() {
        return re_uid;
    }

    public void setRe_uid(String re_uid) {
        this.re_uid = re_uid;
    }

    public String getRe_uname() {
        return re_uname;
    }

    public void setRe_uname(String re_uname) {
        this.re_uname = re_uname;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getIs_good() {
        return is_good;
    }

    public void setIs_good(int is_good) {
        this.is_good = is_good;
    }

    public int getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(int is_zan) {
        this.is_zan = is_zan;
    }

    public int getZanc() {
        return zanc;
    }

    public void setZanc(int zanc) {
        this.zanc = zanc;
    }

    public int getComcount() {
        return comcount;
    }

    public void setComcount(int comcount) {
        this.comcount = comcount;
    }
}
