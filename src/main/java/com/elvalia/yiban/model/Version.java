/*
 * Holds an app version record with version text, info text, a download url and a file name.
 * getDetail turns JSON object text into an instance with fastjson, which fills each field whose
 * setter name matches a JSON key.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class Version extends Base {

    private String version;
    private String info;
    private String url;
    private String fileName;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public static Version getDetail(String object) {
        Version model = JSON.parseObject(object,Version.class);
        return model;
    }
}
