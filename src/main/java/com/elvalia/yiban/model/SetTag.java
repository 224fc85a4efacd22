/*
 * Bean with name, content and ids as text and an int is_check.
 */
package com.elvalia.yiban.model;

public class SetTag extends Base {

    private String name;
    private String content;
    private String ids;
    /**
     * is_check is an int, not a boolean like Report.check, so it starts at 0 and callers test it
     * as a number.
     */
    private int is_check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public int getIs_check() {
        return is_check;
    }

    public void setIs_check(int is_check) {
        this.is_check = is_check;
    }
}
