/*
 * One entry of MessageZanAll.list, bound by fastjson: user_id, user_name, doc_id, doc_info, info
 * and imgs as text, plus add_time as a long.
 */
package com.elvalia.yiban.model;

public class MessageZan extends Base {

    private String user_id;
    private String user_name;
    /**
     * add_time is a long, so values beyond the int range still fit; an absent key leaves it at 0.
     */
    private long add_time;
    private String doc_id;
    private String doc_info;
    private String info;
    /**
     * imgs is one String, not a list, so any splitting of it is up to the caller.
     */
    private String imgs;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getDoc_info() {
        return doc_info;
    }

    public void setDoc_info(String doc_info) {
        this.doc_info = doc_info;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
