/*
 * One entry of OrderAll.list, bound by fastjson: id, reg_time, real_name, ugender and
 * cancel_reason as text, plus the two int fields user_cancel and doc_cancel.
 */
package com.elvalia.yiban.model;

public class Order extends Base {

    private String id;
    private String reg_time;
    private String real_name;
    private String ugender;
    /**
     * user_cancel and doc_cancel are ints, so an absent key reads as 0. The two are stored apart,
     * so a caller checks each one.
     */
    private int user_cancel;
    private int doc_cancel;
    /**
     * cancel_reason stays null when the JSON has no cancel_reason key.
     */
    private String cancel_reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getUgender() {
        return ugender;
    }

    public void setUgender(String ugender) {
        this.ugender = ugender;
    }

    public int getUser_cancel() {
        return user_cancel;
    }

    public void setUser_cancel(int user_cancel) {
        this.user_cancel = user_cancel;
    }

    public int getDoc_cancel() {
        return doc_cancel;
    }

    public void setDoc_cancel(int doc_cancel) {
        this.doc_cancel = doc_cancel;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }
}
