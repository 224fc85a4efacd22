/*
 * Bean for one user record: getDetail binds a JSON object's user_id, user_name, real_name, gender,
 * id_num, nssf_num, file_id and is_first_refund keys to these fields through fastjson.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class User extends Base {

    private String user_id;
    private String user_name;
    private String real_name;
    /**
     * gender is free text, and no fixed set of values is checked here.
     */
    private String gender;
    private String id_num;
    private String nssf_num;
    private String file_id;
    /**
     * is_first_refund is the only int field, so its absent key reads as 0, while every other
     * absent key leaves its field null.
     */
    private int is_first_refund;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getId_num() {
        return id_num;
    }

    public void setId_num(String id_num) {
        this.id_num = id_num;
    }

    public String getNssf_num() {
        return nssf_num;
    }

    public void setNssf_num(String nssf_num) {
        this.nssf_num = nssf_num;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public int getIs_first_refund() {
        return is_first_refund;
    }

    public void setIs_first_refund(int is_first_refund) {
        this.is_first_refund = is_first_refund;
    }

    public static User getDetail(String object) {
        // Parse errors are not caught here and reach the caller.
        User model = JSON.parseObject(object,User.class);
        return model;
    }
}
