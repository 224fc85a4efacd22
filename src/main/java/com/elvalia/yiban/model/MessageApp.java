/*
 * Plain holder for one app message: its info text, a to_url string and add_time kept as a long; it
 * has no parser of its own.
 */
package com.elvalia.yiban.model;

public class MessageApp extends Base {

    private String info;
    private long add_time;
    private String to_url;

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

    public String getTo_url() {
        return to_url;
    }

    public void setTo_url(String to_url) {
        this.to_url = to_url;
    }
}
