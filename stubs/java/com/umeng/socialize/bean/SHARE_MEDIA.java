// Stand-in for Umeng social's platform list (com.umeng.socialize), not served by Maven Central.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ"), SINA("新浪微博"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    @Override
    public String toString() {
        return showWord;
    }
}
