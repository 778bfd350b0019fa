// Stand-in for Iterable's com.iterable.iterableapi.IterableInAppHandler (Iterable Android SDK).
package com.iterable.iterableapi;

public interface IterableInAppHandler {
    enum InAppResponse {SHOW, SKIP}

    InAppResponse onNewInApp(IterableInAppMessage message);
}
