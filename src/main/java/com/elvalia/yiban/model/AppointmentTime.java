package com.elvalia.yiban.model;

import java.util.List;

/**
 * One cell of the booking calendar. data is the date as the server writes it, data2 the date
 * handed to OrderSetDayActivity. info starts as "", the mark of a cell with no bookable time.
 */
public class AppointmentTime extends Base {

    private String day;
    private String data;
    private String data2;
    private int week;
    private String info = "";
    private List<OrderSetTimeDetail> time;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<OrderSetTimeDetail> getTime() {
        return time;
    }

    public void setTime(List<OrderSetTimeDetail> time) {
        this.time = time;
    }
}
