/*
 * Pairs a doc_id string with a doc_info string; it has no parsing method, so values arrive only
 * through its setters.
 */
package com.elvalia.yiban.model;

public class MyFollow extends Base{

    private String doc_id;
    private String doc_info;

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getDoc_info() {
        return doc_info;
    }

    public void setDoc_info(String doc_info) {
        this.doc_info = doc_info;
    }
}
