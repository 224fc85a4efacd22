// Stand-in for the WeChat SDK's response from WeChat (com.tencent.mm.sdk), not served by Maven Central.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 done, -1 failed, -2 cancelled by the user. */
    public int errCode;

    public abstract int getType();
}
