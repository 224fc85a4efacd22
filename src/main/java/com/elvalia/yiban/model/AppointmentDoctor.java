/*
 * Plain holder pairing a doctor id with that doctor's info and booking popularity, all kept as
 * strings; it has no parser of its own.
 */
package com.elvalia.yiban.model;

public class AppointmentDoctor extends Base {

    private String doc_id; //医生ID
    private String doc_info; //医生信息
    private String doc_hot; //预约热度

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

    public String getDoc_hot() {
        return doc_hot;
    }

    public void setDoc_hot(String doc_hot) {
        this.doc_hot = doc_hot;
    }
}
