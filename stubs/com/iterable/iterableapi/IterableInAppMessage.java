// Stand-in for Iterable's com.iterable.iterableapi.IterableInAppMessage (Iterable Android SDK): one in-app
// message, kept in the inbox unless it is a silent one, with the title and body of its inbox entry.
package com.iterable.iterableapi;

public class IterableInAppMessage {
    boolean read;
    boolean silentInbox;
    public final String title;
    public final String body;

    public IterableInAppMessage(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isSilentInboxMessage() {
        return silentInbox;
    }
}
