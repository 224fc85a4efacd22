/*
 * Describes one purchasable plan: a name, a market_price kept as text, a numeric price, and the
 * lnums, ticket, times, days and sign values. The class has no parse method of its own; instances
 * are filled as elements of VipAll's vip_detail list when VipAll.getDetail parses a response. The
 * underscore in getMarket_price makes the property name market_price.
 */
package com.elvalia.yiban.model;

public class Vip extends Base {

    private String name;
    private String market_price;
    private float price;
    private int lnums;
    private String ticket;
    private String times;
    private int days;
    private String sign;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getLnums() {
        return lnums;
    }

    public void setLnums(int lnums) {
        this.lnums = lnums;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
