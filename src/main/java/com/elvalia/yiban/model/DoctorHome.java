/*
 * Gathers a doctor's profile page: the doctor object, follow and booking flags, popularity and a
 * page of that doctor's posts. getDetail parses all of it in one pass and then cleans up the
 * nested posts.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class DoctorHome {

    /*
    doc_info	obejct	医生信息
    attention_count	int	关注人数
    is_atten_doc	int	是否关注医(1是0否)
    is_register	int	是否可挂号(1是0否)
    doc_hot	string	预约热度
    twitter_list	data[]	个人主页动态列表
    */
    private Doctor doc_info;
    private int attention_count;
    /**
     * Both flags use 1 for yes and 0 for no, and stay 0 when the key is missing.
     */
    private int is_atten_doc;
    private int is_register;
    private String doc_hot;
    /**
     * fastjson fills this nested page directly, so ArticlePage.getPage never runs for it; that is
     * why getDetail repeats its steps.
     */
    private ArticlePage twitter_list;


    public Doctor getDoc_info() {
        return doc_info;
    }

    public void setDoc_info(Doctor doc_info) {
        this.doc_info = doc_info;
    }

    public int getAttention_count() {
        return attention_count;
    }

    public void setAttention_count(int attention_count) {
        this.attention_count = attention_count;
    }

    public int getIs_atten_doc() {
        return is_atten_doc;
    }

    public void setIs_atten_doc(int is_atten_doc) {
        this.is_atten_doc = is_atten_doc;
    }

    public int getIs_register() {
        return is_register;
    }

    public void setIs_register(int is_register) {
        this.is_register = is_register;
    }

    public String getDoc_hot() {
        return doc_hot;
    }

    public void setDoc_hot(String doc_hot) {
        this.doc_hot = doc_hot;
    }

    public ArticlePage getTwitter_list() {
        return twitter_list;
    }

    public void setTwitter_list(ArticlePage twitter_list) {
        this.twitter_list = twitter_list;
    }

    public static DoctorHome getDetail(String object){
        // 处理转发,string是对象  JSONObject
        object  = object.replaceAll("\"transinfo\":\\[\\]","\"transinfo\": {}");

        DoctorHome doctorHome = JSON.parseObject(object,DoctorHome.class);

        // Needs twitter_list and its list to be present; each imgs loses one leading and one
        // trailing comma and doubled commas fold, so ",x,,y" becomes "x,y".
        for (int i = 0; i < doctorHome.getTwitter_list().getList().size(); i++) {
            Article article = doctorHome.getTwitter_list().getList().get(i);
            String imgs = article.getImgs();
            if(!imgs.equals("")){
                if(imgs.charAt(0)==','){
                    imgs = imgs.substring(1);
                }
                // Checking for an empty string again keeps charAt from reading index -1 when imgs
                // was just ",".
                if(!imgs.equals("") && imgs.charAt(imgs.length()-1)==','){
                    imgs = imgs.substring(0,imgs.length()-1);
                }
                imgs = imgs.replace(",,",",");
                article.setImgs(imgs);
            }
        }

        return doctorHome;
    }
}
