/*
 * Mutable bean for one post, filled key by key through its setters and with no parse helper of its
 * own. Counters and is_ flags are ints, so an absent key leaves 0, while text fields other than
 * doc_id start as null. transinfo has this same type, so a nested object is read with all these
 * fields and may carry a transinfo of its own.
 */
package com.elvalia.yiban.model;

import java.util.List;

/**
 * A post. transinfo is the forwarded post, read with the same fields; doc_id starts as "", so
 * the empty transinfo of an original post reads as no forward. is_advert rows only carry advert.
 */
public class Article extends Base {

    private String id;
    /**
     * Because of this default, getDoc_id() returns null only after a setter call passes null.
     */
    private String doc_id = "";
    private String doc_name;
    private String doc_info;
    private String uid;
    private String uinfo;
    /**
     * A long rather than an int, so numeric times beyond the int range still fit.
     */
    private long add_time;
    private String title;
    private String info;
    /**
     * Held as one String rather than a list; this class does no splitting of it.
     */
    private String imgs;
    /**
     * voice and voice_ are two independent fields with their own accessors; neither is derived
     * from the other here.
     */
    private String voice;
    private String voice_;
    private String tags;
    /**
     * fastjson builds this nested Article with the same setters, so each level gets its own doc_id
     * default and its own null fields.
     */
    private Article transinfo;
    /**
     * is_trans and transmit are separate ints; setting one never changes the other.
     */
    private int is_trans;
    private int transmit;
    private int comcount;
    /**
     * zan and is_zan are stored apart, as are collect and is_collect, so changing a flag leaves
     * its count as it was.
     */
    private int zan;
    private int is_zan;
    private int collect;
    private int is_collect;
    private int payed;
    /**
     * vip is a String, unlike the int fields around it, so it must be compared as text.
     */
    private String vip;
    private int is_advert;
    /**
     * Stays null, not an empty list, when the key is absent, so check for null before iterating.
     */
    private List<Advert> advert;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDoc_id() {
        return doc_id;
    }

    public void setDoc_id(String doc_id) {
        this.doc_id = doc_id;
    }

    public String getDoc_name() {
        return doc_name;
    }

    public void setDoc_name(String doc_name) {
        this.doc_name = doc_name;
    }

    public String getDoc_info() {
        return doc_info;
    }

    public void setDoc_info(String doc_info) {
        this.doc_info = doc_info;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUinfo() {
        return uinfo;
    }

    public void setUinfo(String uinfo) {
        this.uinfo = uinfo;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVoice_() {
        return voice_;
    }

    public void setVoice_(String voice_) {
        this.voice_ = voice_;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Article getTransinfo() {
        return transinfo;
    }

    public void setTransinfo(Article transinfo) {
        this.transinfo = transinfo;
    }

    public int getIs_trans() {
        return is_trans;
    }

    public void setIs_trans(int is_trans) {
        this.is_trans = is_trans;
    }

    public int getTransmit() {
        return transmit;
    }

    public void setTransmit(int transmit) {
        this.transmit = transmit;
    }

    public int getComcount() {
        return comcount;
    }

    public void setComcount(int comcount) {
        this.comcount = comcount;
    }

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public int getIs_zan() {
        return is_zan;
    }

    public void setIs_zan(int is_zan) {
        this.is_zan = is_zan;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getPayed() {
        return payed;
    }

    public void setPayed(int payed) {
        this.payed = payed;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getIs_advert() {
        return is_advert;
    }

    public void setIs_advert(int is_advert) {
        this.is_advert = is_advert;
    }

    public List<Advert> getAdvert() {
        return advert;
    }

    public void setAdvert(List<Advert> advert) {
        this.advert = advert;
    }
}
