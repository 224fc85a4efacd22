/*
 * Wraps a single res value from a payment response; getDetail parses JSON object text into it with
 * fastjson.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class VipPay extends Base {

    private String res;

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public static VipPay getDetail(String object) {
        VipPay model = JSON.parseObject(object,VipPay.class);
        return model;
    }
}
