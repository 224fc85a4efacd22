/*
 * Binds a response with fastjson into a list of OrderSetHospital entries and a reg_isopen flag,
 * where each list entry in the sample nests its own dept_list array.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class OrderSet extends Base {

    /**
     * {"ret":"200","msg":"成功","reg_isopen":"1","list":
     * [{"orga_name":"西院","orga_id":"oracs","dept_list":
     * [{"dept_name":"麻醉科","dept_id":"3301","subdepart":"麻醉科","duty_name":"","skill":"从事专业：16年，从事麻醉专业18年，有丰富的临床经验，擅长麻醉科各类手术。"}]}
     * ]}
     */

    private List<OrderSetHospital> list;
    /**
     * The sample sends "1" as a string; fastjson coerces it to this int, and the value is 0 when
     * the key is absent.
     */
    private int reg_isopen;

    public int getReg_isopen() {
        return reg_isopen;
    }

    public void setReg_isopen(int reg_isopen) {
        this.reg_isopen = reg_isopen;
    }

    public List<OrderSetHospital> getList() {
        return list;
    }

    public void setList(List<OrderSetHospital> list) {
        this.list = list;
    }

    public static OrderSet getDetail(String object) {
        OrderSet model = JSON.parseObject(object,OrderSet.class);
        return model;
    }
}
