/*
 * Forwarded content as four String fields, each null until set.
 */
package com.elvalia.yiban.model;

public class ForwardTinfo extends Base {

    /**
     * Unlike Article, doc_id has no "" default here, so an absent key leaves it null and
     * comparisons must handle null.
     */
    private String doc_id;
    private String doc_info;
    private String info;
    /**
     * imgs is one String, not a list, matching the imgs field of Article.
     */
    private String imgs;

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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
