/*
 * Holds a name with a boolean check flag; check starts false until setCheck is called.
 */
package com.elvalia.yiban.model;

public class Report extends Base {

    private String name;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
