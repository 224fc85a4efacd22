/*
 * Plain bean for one hospital entry, filled in by fastjson as an element of HospitalAll.list when
 * HospitalAll.getAll parses a response. The setters, such as setHos_name, give the property names
 * hos_name, hos_img, hos_addr and hos_level that fastjson binds from keys. A key absent from the
 * JSON leaves its field null.
 */
package com.elvalia.yiban.model;

public class Hospital extends Base {

    private String id;
    private String hos_name;
    private String hos_img;
    private String hos_addr;
    private String hos_level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHos_name() {
        return hos_name;
    }

    public void setHos_name(String hos_name) {
        this.hos_name = hos_name;
    }

    public String getHos_img() {
        return hos_img;
    }

    public void setHos_img(String hos_img) {
        this.hos_img = hos_img;
    }

    public String getHos_addr() {
        return hos_addr;
    }

    public void setHos_addr(String hos_addr) {
        this.hos_addr = hos_addr;
    }

    public String getHos_level() {
        return hos_level;
    }

    public void setHos_level(String hos_level) {
        this.hos_level = hos_level;
    }
}
