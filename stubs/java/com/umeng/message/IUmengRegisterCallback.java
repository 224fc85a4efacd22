// Stand-in for Umeng push's registration callback (com.umeng.message), not served by Maven Central.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
