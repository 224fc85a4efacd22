/*
 * Bean filled key by key through its setters, holding a description, a long add_time and an int
 * atype.
 */
package com.elvalia.yiban.model;

public class Account extends Base {

    private String info;
    private long add_time;
    /**
     * The amount stays a String, so it is shown exactly as received and never parsed or rounded
     * here.
     */
    private String money;
    private int atype;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }
}
