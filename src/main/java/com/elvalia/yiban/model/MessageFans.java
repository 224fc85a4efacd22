/*
 * One entry of MessageFansAll.list: uid, uname and remark_name as text, plus the int is_new, each
 * bound by fastjson from the key of the same name.
 */
package com.elvalia.yiban.model;

public class MessageFans extends Base {

    private String uid;
    private String uname;
    /**
     * is_new is an int rather than a boolean, so an absent key reads as 0 and callers compare it
     * as a number.
     */
    private int is_new;
    private String remark_name;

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

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }
}
