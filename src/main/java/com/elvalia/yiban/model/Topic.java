/*
 * Bean for one topic, bound by fastjson as an element of TopicAll.list or as TopicDetail.topic. It
 * holds text fields such as title, content, cover, files, pay and pay_time, and int flags and
 * counters such as utype, is_recom, is_vote, is_pay, pv, comment, zan and is_zan.
 */
package com.elvalia.yiban.model;

public class Topic extends Base {

    private String id;
    private String uid;
    private String uinfo;
    /**
     * utype is an int while uid and uinfo are text; an absent utype key reads as 0.
     */
    private int utype;
    private String title;
    private String content;
    private String cover;
    /**
     * files and cover are single Strings, so any splitting or parsing of them is left to the
     * caller.
     */
    private String files;
    private int is_recom;
    private int is_vote;
    private int is_pay;//0 未悬赏 1 悬赏中 2 悬赏结束 3 悬赏结果公布
    /**
     * pay and pay_time are text, so amounts and times are neither parsed nor checked here.
     */
    private String pay;
    private String pay_time;
    /**
     * pv, comment and zan are int counts that read 0 when absent; the setters store any value,
     * negative ones included.
     */
    private int pv;
    private int comment;
    private int zan;
    /**
     * is_zan is independent of zan: setting one leaves the other unchanged.
     */
    private int is_zan;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUinfo() {
        return uinfo;
    }

    public void setUinfo(String uinfo) {
        this.uinfo = uinfo;
    }

    public int getUtype() {
        return utype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public int getIs_recom() {
        return is_recom;
    }

    public void setIs_recom(int is_recom) {
        this.is_recom = is_recom;
    }

    public int getIs_vote() {
        return is_vote;
    }

    public void setIs_vote(int is_vote) {
        this.is_vote = is_vote;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public int getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(int is_zan) {
        this.is_zan = is_zan;
    }
}
