/*
 * One doctor row, filled through setters with no parser of its own. All six fields are Strings, so
 * each stays null until set and no numeric defaults apply.
 */
package com.elvalia.yiban.model;

public class Doctor extends Base {

    /**
     * user_id is a String, unlike Department's int id, so compare it with equals rather than ==.
     */
    private String user_id;
    private String user_name;
    private String title;
    private String depart_name;
    private String hos_name;
    /**
     * ills_info is one String; this class does no splitting or trimming of it.
     */
    private String ills_info;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepart_name() {
        return depart_name;
    }

    public void setDepart_name(String depart_name) {
        this.depart_name = depart_name;
    }

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public String getIlls_info() {
        return ills_info;
    }

    public void setIlls_info(String ills_info) {
        this.ills_info = ills_info;
    }
}
