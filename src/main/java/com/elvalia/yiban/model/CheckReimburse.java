/*
 * One entry of a reimbursement review list, filled through setters with no parser of its own.
 */
package com.elvalia.yiban.model;

public class CheckReimburse extends Base {

    private String id;
    /**
     * refund_month is text, so its format is whatever the sender wrote and no date parsing happens
     * here.
     */
    private String refund_month;
    private String realname;
    private String gender;
    /**
     * doc_result is the only int field, so an absent key reads as 0 rather than null.
     */
    private int doc_result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefund_month() {
        return refund_month;
    }

    public void setRefund_month(String refund_month) {
        this.refund_month = refund_month;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getDoc_result() {
        return doc_result;
    }

    public void setDoc_result(int doc_result) {
        this.doc_result = doc_result;
    }
}
