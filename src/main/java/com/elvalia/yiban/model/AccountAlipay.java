package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

/**
 * Account and name start as "", so both stay non-null before the reply arrives or when the
 * user has not bound an account yet.
 */
public class AccountAlipay extends Base {

    private String account = "";
    private String name = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static AccountAlipay getDetail(String object) {
        AccountAlipay model = JSON.parseObject(object,AccountAlipay.class);
        return model;
    }
}
