/*
 * Bean for a login response: getLogin binds a JSON object's user_id, user_name, user_type,
 * user_tel and invite_code keys to the matching String fields through fastjson.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class Login extends Base {

    private String user_id;
    private String user_name;
    /**
     * user_type is kept as text, so callers compare it as a string rather than a number.
     */
    private String user_type;
    private String user_tel;
    private String invite_code;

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

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public static Login getLogin(String object) {
        // Parse errors are not caught here and reach the caller; keys missing from the JSON leave
        // their fields null.
        Login model = JSON.parseObject(object,Login.class);
        return model;
    }
}
