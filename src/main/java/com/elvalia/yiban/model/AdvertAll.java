/*
 * Holds the advert lists for several page placements, each keyed by a field name that fastjson
 * matches against the server JSON in getAll.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class AdvertAll extends Base {

    private List<Advert> shy_o;//顶部栏
    private List<Advert> shy_t;//首页中部轮播
    private List<Advert> f_1;//发现首页列表顶部轮播
    private List<Advert> f_2;//发现首页列表中部栏
    private List<Advert> fb_o;//发表页背景广告栏


    public List<Advert> getShy_o() {
        return shy_o;
    }

    public void setShy_o(List<Advert> shy_o) {
        this.shy_o = shy_o;
    }

    public List<Advert> getShy_t() {
        return shy_t;
    }

    public void setShy_t(List<Advert> shy_t) {
        this.shy_t = shy_t;
    }

    public List<Advert> getF_1() {
        return f_1;
    }

    public void setF_1(List<Advert> f_1) {
        this.f_1 = f_1;
    }

    public List<Advert> getF_2() {
        return f_2;
    }

    public void setF_2(List<Advert> f_2) {
        this.f_2 = f_2;
    }

    public List<Advert> getFb_o() {
        return fb_o;
    }

    public void setFb_o(List<Advert> fb_o) {
        this.fb_o = fb_o;
    }

    /**
     * Parses a whole JSON object in one call; a placement key missing from the input leaves its
     * list null rather than empty.
     */
    public static AdvertAll getAll(String object){
        AdvertAll advertAll = JSON.parseObject(object, AdvertAll.class);
        return advertAll;
    }
}
