/*
 * One option of a vote, with name, is_vote flag, percent and num count. It has no parser; fastjson
 * fills these objects as the elements of Vote's info list when Vote.getDetail runs.
 */
package com.elvalia.yiban.model;

public class VoteInfo extends Base {

    private String name;
    private int is_vote;
    private float percent;
    private int num;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIs_vote() {
        return is_vote;
    }

    public void setIs_vote(int is_vote) {
        this.is_vote = is_vote;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
