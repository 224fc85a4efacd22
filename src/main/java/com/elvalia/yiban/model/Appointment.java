/*
 * Carries one appointment record parsed from JSON by getDetail, with names, price, time and status
 * as text and yes-or-no flags as ints. fastjson fills each field through the matching setter, so
 * field names must stay equal to the JSON keys.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class Appointment extends Base{

    /**
     hos_name	string	医院名称
     depart_name	string	科室名称
     doc_name	string	医生姓名
     price	string	价格
     is_special	int	（是）1,0（否）
     user_cancel	int	（是）1,0（否）
     doc_cancel	int	（是）1,0（否）
     cancel_reason	string	取消原因
     reg_time	string	就诊时间
     is_apply_refund	int	（是）1,0（否）
     status	string	0待支付1已预约2已就诊3已取消4已付款待医生确认
     u_real_name	string	患者姓名
     */
    private String id;
    private String hos_name;
    private String depart_name;
    private String doc_name;
    /**
     * Price stays a string, so the value is shown as sent and any arithmetic needs an explicit
     * parse first.
     */
    private String price;
    /**
     * The four int flags use 1 for yes and 0 for no; a key absent from the JSON leaves the field
     * at Java's default 0, which reads as no.
     */
    private int is_special;
    private int user_cancel;
    private int doc_cancel;
    private String cancel_reason;
    private String reg_time;
    private int is_apply_refund;
    /**
     * Status is text, so it must be compared with equals against "0" to "4" rather than with int
     * comparisons.
     */
    private String status;
    private String u_real_name;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public String getDepart_name() {
        return depart_name;
    }

    public void setDepart_name(String depart_name) {
        this.depart_name = depart_name;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getIs_special() {
        return is_special;
    }

    public void setIs_special(int is_special) {
        this.is_special = is_special;
    }

    public int getUser_cancel() {
        return user_cancel;
    }

    public void setUser_cancel(int user_cancel) {
        this.user_cancel = user_cancel;
    }

    public int getDoc_cancel() {
        return doc_cancel;
    }

    public void setDoc_cancel(int doc_cancel) {
        this.doc_cancel = doc_cancel;
    }

    public String getCancel_reason() {
        return cancel_reason;
    }

    public void setCancel_reason(String cancel_reason) {
        this.cancel_reason = cancel_reason;
    }

    public String getReg_time() {
        return reg_time;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public int getIs_apply_refund() {
        return is_apply_refund;
    }

    public void setIs_apply_refund(int is_apply_refund) {
        this.is_apply_refund = is_apply_refund;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getU_real_name() {
        return u_real_name;
    }

    public void setU_real_name(String u_real_name) {
        this.u_real_name = u_real_name;
    }

    /**
     * Returns a new instance per call; the input must be a JSON object whose keys match the field
     * names above.
     */
    public static Appointment getDetail(String object){
        Appointment d = JSON.parseObject(object,Appointment.class);
        return d;
    }
}
