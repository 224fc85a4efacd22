/*
 * Bean with id, voice, info and imgs as Strings plus two ints, zan and is_zan.
 */
package com.elvalia.yiban.model;

public class SubscribeArticle extends Base {

    private String id;
    private String voice;
    private String info;
    private String imgs;
    /**
     * zan and is_zan are separate ints. Changing one never updates the other here, so a caller
     * that toggles is_zan must adjust zan itself.
     */
    private int zan;
    private int is_zan;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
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
}
