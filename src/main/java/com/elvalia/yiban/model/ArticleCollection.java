/*
 * Pairs a uid with a uname, both plain strings that stay null until their setters run.
 */
package com.elvalia.yiban.model;

public class ArticleCollection extends Base {

    private String uid;
    private String uname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
