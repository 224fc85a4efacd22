// Stand-in for the MVCHelper library's result callback (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.mvc;

public interface ResponseSender<DATA> {

    void sendData(DATA data);

    void sendError(Exception exception);
}
