/*
 * Holds uid, uname, a long add_time and traninfo text, each set only through its setter.
 */
package com.elvalia.yiban.model;

public class ForwardUinfo extends Base {

    private String uid;
    private String uname;
    private long add_time;
    /**
     * traninfo is plain text, unlike Article's transinfo, which is a nested Article; the two names
     * also differ in spelling.
     */
    private String traninfo;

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

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public String getTraninfo() {
        return traninfo;
    }

    public void setTraninfo(String traninfo) {
        this.traninfo = traninfo;
    }
}
