/*
 * Holds two int values, level and next_need, bound from user_level_info inside Level; an absent
 * key reads as 0.
 */
package com.elvalia.yiban.model;

public class LevelInfo extends Base {

    private int level;
    private int next_need;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getNext_need() {
        return next_need;
    }

    public void setNext_need(int next_need) {
        this.next_need = next_need;
    }
}
