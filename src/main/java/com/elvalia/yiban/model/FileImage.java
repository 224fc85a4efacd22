/*
 * Describes one stored image by id and three path sizes, parsed from a JSON object by getImage.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class FileImage {

    /*img_path	string	图片地址
    middle_img_path	string	小图
    thumb_img_path	string	缩略图
    */
    private String file_id = "";
    private String img_path;
    private String middle_img_path;
    private String thumb_img_path;


    /**
     * file_id starts as "", so this returns an empty string, not null, when the JSON has no
     * file_id key or the object is built directly.
     */
    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getMiddle_img_path() {
        return middle_img_path;
    }

    public void setMiddle_img_path(String middle_img_path) {
        this.middle_img_path = middle_img_path;
    }

    public String getThumb_img_path() {
        return thumb_img_path;
    }

    public void setThumb_img_path(String thumb_img_path) {
        this.thumb_img_path = thumb_img_path;
    }

    /**
     * Each call returns a new instance; path fields with no matching key stay null.
     */
    public static FileImage getImage(String object){
        FileImage fileImage = JSON.parseObject(object,FileImage.class);
        return fileImage;
    }
}
