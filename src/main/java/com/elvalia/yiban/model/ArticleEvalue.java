/*
 * One comment entry, filled through setters with no parser of its own; text fields stay null and
 * numbers stay 0 until their keys are read.
 */
package com.elvalia.yiban.model;

public class ArticleEvalue extends Base {

    private String id;
    private String uid;
    private String uname;
    /**
     * re_uname is null whenever the key is absent, so code that shows it alongside uname must
     * check for null first.
     */
    private String re_uname;
    private String info;
    /**
     * add_time is a long, so numeric times beyond the int range still fit.
     */
    private long add_time;
    /**
     * zan and is_zan are stored separately; changing one leaves the other as it was.
     */
    private int zan;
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

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getRe_uname() {
        return re_uname;
    }

    public void setRe_uname(String re_uname) {
        this.re_uname = re_uname;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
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
