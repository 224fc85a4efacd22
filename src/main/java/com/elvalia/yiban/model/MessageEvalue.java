/*
 * Carries one record as plain fields, read and written only through getter and setter pairs, with
 * no parsing or logic of its own. The fields fall into three groups by prefix: twitter_, my_ and
 * re_. Each group holds string ids, names or text, and the my_ and re_ groups each end with a long
 * add_time value. Unset String fields stay null and unset long fields stay 0, so callers must tell
 * an absent value from a real one themselves.
 */
package com.elvalia.yiban.model;

/**
 * As in the sibling models parsed with fastjson, each property name comes from its setter, so
 * setTwitter_id binds the key twitter_id; renaming a pair changes the key it binds.
 */
public class MessageEvalue extends Base{
    private String id;
    private String twitter_id;
    private String twitter_info;
    private String twitter_uid;
    private String twitter_uinfo;
    private String twitter_imgs;
    private String twitter_voice;
    private String my_uid;
    private String my_uname;
    private String my_info;
    /**
     * Kept as a long, so a missing value reads as 0, never null; its unit is not fixed here.
     */
    private long my_add_time;
    private String re_uid;
    private String re_uname;
    private String re_info;
    private long re_add_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTwitter_id() {
        return twitter_id;
    }

    public void setTwitter_id(String twitter_id) {
        this.twitter_id = twitter_id;
    }

    public String getTwitter_info() {
        return twitter_info;
    }

    public void setTwitter_info(String twitter_info) {
        this.twitter_info = twitter_info;
    }

    public String getTwitter_uid() {
        return twitter_uid;
    }

    public void setTwitter_uid(String twitter_uid) {
        this.twitter_uid = twitter_uid;
    }

    public String getTwitter_uinfo() {
        return twitter_uinfo;
    }

    public void setTwitter_uinfo(String twitter_uinfo) {
        this.twitter_uinfo = twitter_uinfo;
    }

    public String getTwitter_imgs() {
        return twitter_imgs;
    }

    public void setTwitter_imgs(String twitter_imgs) {
        this.twitter_imgs = twitter_imgs;
    }

    public String getTwitter_voice() {
        return twitter_voice;
    }

    public void setTwitter_voice(String twitter_voice) {
        this.twitter_voice = twitter_voice;
    }

    public String getMy_uid() {
        return my_uid;
    }

    public void setMy_uid(String my_uid) {
        this.my_uid = my_uid;
    }

    public String getMy_uname() {
        return my_uname;
    }

    public void setMy_uname(String my_uname) {
        this.my_uname = my_uname;
    }

    public String getMy_info() {
        return my_info;
    }

    public void setMy_info(String my_info) {
        this.my_info = my_info;
    }

    public long getMy_add_time() {
        return my_add_time;
    }

    public void setMy_add_time(long my_add_time) {
        this.my_add_time = my_add_time;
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

    public String getRe_info() {
        return re_info;
    }

    public void setRe_info(String re_info) {
        this.re_info = re_info;
    }

    public long getRe_add_time() {
        return re_add_time;
    }

    public void setRe_add_time(long re_add_time) {
        this.re_add_time = re_add_time;
    }
}
