/*
 * One entry of OperationAll.list with four String fields, name, gender, ill and atime, each bound
 * by fastjson from the key of the same name.
 */
package com.elvalia.yiban.model;

public class Operation extends Base {

    private String name;
    private String gender;
    private String ill;
    /**
     * atime is text, so no date parsing happens here.
     */
    private String atime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIll() {
        return ill;
    }

    public void setIll(String ill) {
        this.ill = ill;
    }

    public String getAtime() {
        return atime;
    }

    public void setAtime(String atime) {
        this.atime = atime;
    }
}
