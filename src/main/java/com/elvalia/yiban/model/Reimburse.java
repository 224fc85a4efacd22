/*
 * Holds one record: an id, three hos_ strings and three int codes, with no parsing method of its
 * own. ReimburseDetail repeats hos_name, hos_depart, hos_doc and refund_status with the same
 * types, so a type change in one should be made in both.
 */
package com.elvalia.yiban.model;

public class Reimburse extends Base{

    private String id;
    private String hos_name;
    private String hos_depart;
    private String hos_doc;
    /**
     * These three codes are ints, so an absent key reads as 0; what each value means is not
     * defined in this class.
     */
    private int admin_result;
    private int doc_result;
    private int refund_status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public String getHos_depart() {
        return hos_depart;
    }

    public void setHos_depart(String hos_depart) {
        this.hos_depart = hos_depart;
    }

    public String getHos_doc() {
        return hos_doc;
    }

    public void setHos_doc(String hos_doc) {
        this.hos_doc = hos_doc;
    }

    public int getAdmin_result() {
        return admin_result;
    }

    public void setAdmin_result(int admin_result) {
        this.admin_result = admin_result;
    }

    public int getDoc_result() {
        return doc_result;
    }

    public void setDoc_result(int doc_result) {
        this.doc_result = doc_result;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }
}
