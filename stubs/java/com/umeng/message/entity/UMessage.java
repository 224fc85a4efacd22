// Stand-in for Umeng push's message (com.umeng.message), not served by Maven Central.
package com.umeng.message.entity;

public class UMessage {

    /** The message's own payload, as the sender wrote it. */
    public String custom;
}
