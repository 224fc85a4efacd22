/*
 * Holds one end value, filled as an element of VipAll's vip_info.
 */
package com.elvalia.yiban.model;

public class VipInfo extends Base {

    private String end;

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
