/*
 * Four int paging counters, p_no, p_size, p_total and rows, filled through setters;
 * SubscribeArticlePage nests one as its page field, and any key absent from the JSON leaves its
 * counter at 0.
 */
package com.elvalia.yiban.model;

public class Page extends Base {

    private int p_no;
    private int p_size;
    private int p_total;
    private int rows;

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getP_total() {
        return p_total;
    }

    public void setP_total(int p_total) {
        this.p_total = p_total;
    }

    public int getP_size() {
        return p_size;
    }

    public void setP_size(int p_size) {
        this.p_size = p_size;
    }

    public int getP_no() {
        return p_no;
    }

    public void setP_no(int p_no) {
        this.p_no = p_no;
    }
}
