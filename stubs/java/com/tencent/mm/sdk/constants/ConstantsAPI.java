// Stand-in for the WeChat SDK's constants (com.tencent.mm.sdk), not served by Maven Central.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    /** The type of a WeChat Pay response. */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
