/*
 * One element of an Article's advert list: a file id and a url, both plain strings that stay null
 * until set.
 */
package com.elvalia.yiban.model;

public class Advert extends Base {

    private String file_id;
    private String url;

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
