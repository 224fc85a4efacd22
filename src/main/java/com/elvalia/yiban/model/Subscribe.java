/*
 * Bean with id, name, icon and py as text and two int counters, newcount and attencount.
 */
package com.elvalia.yiban.model;

public class Subscribe extends Base {

    private String id;
    private String name;
    private String icon;
    /**
     * py is stored as it is given; nothing here derives it from name.
     */
    private String py;
    /**
     * Both counters are ints, so an absent key or an unset field reads as 0.
     */
    private int newcount;
    private int attencount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public int getNewcount() {
        return newcount;
    }

    public void setNewcount(int newcount) {
        this.newcount = newcount;
    }

    public int getAttencount() {
        return attencount;
    }

    public void setAttencount(int attencount) {
        this.attencount = attencount;
    }
}
