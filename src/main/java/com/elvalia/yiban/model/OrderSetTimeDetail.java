/*
 * Bean holding time, person, is_special and money. It is built by hand through the three-argument
 * constructor or by setters, and toString turns it into JSON text.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class OrderSetTimeDetail extends Base {

    private String time;
    private String person;
    private int is_special;
    private String money;

    /**
     * Declaring the three-argument constructor removes Java's implicit no-arg one, so this empty
     * constructor keeps new OrderSetTimeDetail() available.
     */
    public OrderSetTimeDetail() {
    }

    /**
     * money is not set here and stays null until setMoney is called.
     */
    public OrderSetTimeDetail(String time, String person, int is_special) {
        this.time = time;
        this.person = person;
        this.is_special = is_special;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public int getIs_special() {
        return is_special;
    }

    public void setIs_special(int is_special) {
        this.is_special = is_special;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * JSON text, so that a list of these prints as a JSON array (AppointmentTimeFragment.getInfo).
     */
    @Override
    public String toString() {
        // With fastjson's defaults a null money is left out, so new OrderSetTimeDetail("9:00",
        // "3", 0) prints an object with only the time, person and is_special keys.
        return JSON.toJSONString(this);
    }
}
