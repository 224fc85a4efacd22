/*
 * Holds one page of posts plus paging and tag-subscription info; getPage both parses it and tidies
 * each post's comma-separated image list.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ArticlePage {

    /*
    list	list[]	列表数据
    page	string	页数
    */
    private List<Article> list;
    private Page page;
    private int is_attention;//是否已订阅该标签(1是0否)
    private String tag_id;


    public List<Article> getList() {
        return list;
    }

    public void setList(List<Article> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public int getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(int is_attention) {
        this.is_attention = is_attention;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public static ArticlePage getPage(String object){

        // 处理转发,string是对象  JSONObject
        object  = object.replaceAll("\"transinfo\":\\[\\]","\"transinfo\": {}");

        ArticlePage lp = JSON.parseObject(object,ArticlePage.class);

        // Requires a non-null list and a non-null imgs on every post; an empty imgs is left
        // untouched.
        for (int i = 0; i < lp.getList().size(); i++) {
            Article article = lp.getList().get(i);
            String imgs = article.getImgs();
            if(!imgs.equals("")){
                // Strips one leading comma, then one trailing comma, then folds doubled commas:
                // ",a,,b," becomes "a,,b," then "a,,b" then "a,b".
                if(imgs.charAt(0)==','){
                    imgs = imgs.substring(1);
                }
                // The emptiness check guards charAt when imgs was just ",", which the first strip
                // reduced to an empty string.
                if(!imgs.equals("") && imgs.charAt(imgs.length()-1)==','){
                    imgs = imgs.substring(0,imgs.length()-1);
                }
                imgs = imgs.replace(",,",",");
                article.setImgs(imgs);
            }
        }
        return lp;
    }
}
