/*
 * Wrapper whose only field is the nested user_level_info object, which fastjson binds to a
 * LevelInfo.
 */
package com.elvalia.yiban.model;

public class Level extends Base {

    private LevelInfo user_level_info;

    public LevelInfo getUser_level_info() {
        return user_level_info;
    }

    public void setUser_level_info(LevelInfo user_level_info) {
        this.user_level_info = user_level_info;
    }
}
