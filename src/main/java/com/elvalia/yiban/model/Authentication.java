/*
 * Carries a verification submission and its review outcome, parsed from a JSON object by
 * getDetail. Workplace and certificate fields come first, profile text fields follow, and status
 * with its reason reports the review.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class Authentication {

    /**
     * Hospital, department and phone identify where the applicant works; all are kept as strings
     * exactly as sent.
     */
    private String hos_name;
    private String depart_name;
    private String depart_tel;
    /**
     * certfi_ids is held as one string; any splitting into separate ids is left to the code that
     * reads it.
     */
    private String certfi_ids;
    private String zy_certfi_num;
    private String zg_certfi_num;
    private String ills_info;

    /**
     * These are free-text profile fields, each stored exactly as the server sends it.
     */
    private String title;
    private String honour;
    private String experience;
    private String send_word;
    private String books;

    /**
     * A reply without status leaves it at 0, which matches none of the three review codes.
     */
    private int status;//1待审核2审核通过3审核失败
    private String status_reason;//理由

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public String getDepart_name() {
        return depart_name;
    }

    public void setDepart_name(String depart_name) {
        this.depart_name = depart_name;
    }

    public String getDepart_tel() {
        return depart_tel;
    }

    public void setDepart_tel(String depart_tel) {
        this.depart_tel = depart_tel;
    }

    public String getCertfi_ids() {
        return certfi_ids;
    }

    public void setCertfi_ids(String certfi_ids) {
        this.certfi_ids = certfi_ids;
    }

    public String getZy_certfi_num() {
        return zy_certfi_num;
    }

    public void setZy_certfi_num(String zy_certfi_num) {
        this.zy_certfi_num = zy_certfi_num;
    }

    public String getZg_certfi_num() {
        return zg_certfi_num;
    }

    public void setZg_certfi_num(String zg_certfi_num) {
        this.zg_certfi_num = zg_certfi_num;
    }

    public String getIlls_info() {
        return ills_info;
    }

    public void setIlls_info(String ills_info) {
        this.ills_info = ills_info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHonour() {
        return honour;
    }

    public void setHonour(String honour) {
        this.honour = honour;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getSend_word() {
        return send_word;
    }

    public void setSend_word(String send_word) {
        this.send_word = send_word;
    }

    public String getBooks() {
        return books;
    }

    public void setBooks(String books) {
        this.books = books;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_reason() {
        return status_reason;
    }

    public void setStatus_reason(String status_reason) {
        this.status_reason = status_reason;
    }

    /**
     * fastjson maps each JSON key to the same-named setter; unknown keys are skipped, and missing
     * ones leave fields null or 0.
     */
    public static Authentication getDetail(String object){
        Authentication authentication = JSON.parseObject(object,Authentication.class);
        return authentication;
    }
}
