/*
 * Groups three public static int values for other code to read.
 */
package com.elvalia.yiban.base;

public class MyNumbers {

    public static int ARTICLE_SHARE = 128;
    public static int ARTICLE_CONTENT = 160;
    public static int ARTICLE_SHARE_CUT = 100;

}
