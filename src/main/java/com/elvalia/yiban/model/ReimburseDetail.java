/*
 * Binds one detailed record from JSON text with fastjson, then rewrites its drug_info list so each
 * entry is a display string. getDetail first maps every key to its matching setter. It then walks
 * drug_info and swaps any entry that parses as a JSON object for the name that Medicine.getDetail
 * yields from it.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReimburseDetail extends Base{

    private String ticket_id;
    private String ur_id;
    private String hos_name;
    private String hos_id;
    private String hos_depart;
    private String depart_id;
    private String hos_doc;
    private String doc_id;
    private String hos_time;
    private String hos_real_time;
    private String user_real_name;
    /**
     * The only int field here; fastjson coerces a quoted number into it and leaves 0 when the key
     * is missing.
     */
    private int refund_status;
    private String prove;
    private String price;
    private String status;
    /**
     * Held as a String rather than a boolean, so callers compare text instead of testing a flag.
     */
    private String status_bool;
    private String status_reson;
    /**
     * Keeps its length through getDetail; only element values are replaced.
     */
    private List<String> drug_info;

    public String getStatus_bool() {
        return status_bool;
    }

    public void setStatus_bool(String status_bool) {
        this.status_bool = status_bool;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_reson() {
        return status_reson;
    }

    public void setStatus_reson(String status_reson) {
        this.status_reson = status_reson;
    }

    public String getHos_time() {
        return hos_time;
    }

    public void setHos_time(String hos_time) {
        this.hos_time = hos_time;
    }

    public String getHos_real_time() {
        return hos_real_time;
    }

    public void setHos_real_time(String hos_real_time) {
        this.hos_real_time = hos_real_time;
    }

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public String getHos_id() {
        return hos_id;
    }

    public void setHos_id(String hos_id) {
        this.hos_id = hos_id;
    }

    public String getHos_depart() {
        return hos_depart;
    }

    public void setHos_depart(String hos_depart) {
        this.hos_depart = hos_depart;
    }

    public String getDepart_id() {
        return depart_id;
    }

    public void setDepart_id(String depart_id) {
        this.depart_id = depart_id;
    }

    public String getHos_doc() {
        return hos_doc;
    }

    public void setHos_doc(String hos_doc) {
        this.hos_doc = hos_doc;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getUser_real_name() {
        return user_real_name;
    }

    public void setUser_real_name(String user_real_name) {
        this.user_real_name = user_real_name;
    }

    public String getProve() {
        return prove;
    }

    public void setProve(String prove) {
        this.prove = prove;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getUr_id() {
        return ur_id;
    }

    public void setUr_id(String ur_id) {
        this.ur_id = ur_id;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }

    public List<String> getDrug_info() {
        return drug_info;
    }

    public void setDrug_info(List<String> drug_info) {
        this.drug_info = drug_info;
    }

    public static ReimburseDetail getDetail(String object) {
        // The loop below uses model and its drug_info list without a null check, so the text must
        // parse to an object that carries a drug_info array.
        ReimburseDetail model = JSON.parseObject(object,ReimburseDetail.class);
        // Entries that are JSON objects are replaced by the medicine name; plain strings stay as they are
        for(int i=0;i<model.getDrug_info().size();i++){
            try {
                // The org.json constructor serves only as a test: it throws JSONException unless
                // the string is JSON object text, and the built object is discarded.
                new JSONObject(model.getDrug_info().get(i));
                // Object text is parsed twice, once by org.json as the test and again here; a
                // plain entry such as "A" never reaches this line.
                Medicine medicine = Medicine.getDetail(model.getDrug_info().get(i));
                // set keeps the list size, so the index loop stays aligned and no entry is
                // skipped.
                model.getDrug_info().set(i,medicine.getName());
            } catch (JSONException e) {
                // A plain-string entry lands here; the trace is printed, the entry stays as it
                // was, and the loop moves to the next index.
                e.printStackTrace();
            }
        }
        return model;
    }
}
