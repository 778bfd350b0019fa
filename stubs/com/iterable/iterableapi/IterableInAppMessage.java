// Stand-in for Iterable's com.iterable.iterableapi.IterableInAppMessage (Iterable Android SDK): one in-app
// message, kept in the inbox unless it is a silent one.
package com.iterable.iterableapi;

public class IterableInAppMessage {
    boolean read;
    boolean silentInbox;

    public boolean isRead() {
        return read;
    }

    public boolean isSilentInboxMessage() {
        return silentInbox;
    }
}
