/*
 * Builds a share title string from a name.
 */
package com.elvalia.yiban.base;

public class MyStrings {

    public static String getShareTitle(String name){
        // A null name throws NullPointerException.
        if(name.equals("医瓣")){
            return "来自［医瓣］的文章";
        } else {
            return "来自［医瓣］" + name + "医生的文章";
        }
    }
}
