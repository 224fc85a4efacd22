/*
 * Groups a plan response into vip_info entries, vip_detail plans and a Balance. getDetail parses
 * JSON text with fastjson, which builds the nested VipInfo, Vip and Balance objects from the keys
 * that match the setter names.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class VipAll extends Base {

    private List<VipInfo> vip_info;
    private List<Vip> vip_detail;
    private Balance balance;

    public List<VipInfo> getVip_info() {
        return vip_info;
    }

    public void setVip_info(List<VipInfo> vip_info) {
        this.vip_info = vip_info;
    }

    public List<Vip> getVip_detail() {
        return vip_detail;
    }

    public void setVip_detail(List<Vip> vip_detail) {
        this.vip_detail = vip_detail;
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    public static VipAll getDetail(String object) {
        VipAll model = JSON.parseObject(object,VipAll.class);
        return model;
    }
}
