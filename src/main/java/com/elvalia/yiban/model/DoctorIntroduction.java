/*
 * Profile text for one doctor, built in a single call by getDetail. Every field is a String set
 * only through its setter, which fastjson picks by key name. It holds no user id, so an instance
 * alone does not say which doctor it describes.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class DoctorIntroduction extends Base {

    private String user_name;
    private String hos_name;
    private String depart_name;
    /**
     * honour, experience, send_word and books are each a single String; nothing here splits, trims
     * or checks them.
     */
    private String honour;
    private String ills_info;
    private String experience;
    private String send_word;
    private String books;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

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

    public String getHonour() {
        return honour;
    }

    public void setHonour(String honour) {
        this.honour = honour;
    }

    public String getIlls_info() {
        return ills_info;
    }

    public void setIlls_info(String ills_info) {
        this.ills_info = ills_info;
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

    /**
     * Parses one JSON object, not an array; keys missing from it leave their fields null, so any
     * getter may return null.
     */
    public static DoctorIntroduction getDetail(String object) {
        DoctorIntroduction model = JSON.parseObject(object,DoctorIntroduction.class);
        return model;
    }
}
