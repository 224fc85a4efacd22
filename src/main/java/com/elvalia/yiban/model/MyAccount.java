/*
 * Holds an account total as a float beside an AccountAll log, and getDetail binds both from one
 * JSON object text with fastjson.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class MyAccount extends Base{

    private float total;
    private AccountAll log;

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public AccountAll getLog() {
        return log;
    }

    public void setLog(AccountAll log) {
        this.log = log;
    }

    public static MyAccount getDetail(String object) {
        MyAccount model = JSON.parseObject(object,MyAccount.class);
        return model;
    }
}
