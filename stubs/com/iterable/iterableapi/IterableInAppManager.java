// Stand-in for Iterable's com.iterable.iterableapi.IterableInAppManager (Iterable Android SDK), which would
// sync the user's in-app messages with Iterable's servers. It holds the messages of the current user in memory.
package com.iterable.iterableapi;

import java.util.ArrayList;
import java.util.List;

public class IterableInAppManager {
    private final List<IterableInAppMessage> messages = new ArrayList<>();

    public List<IterableInAppMessage> getMessages() {
        return messages;
    }

    public List<IterableInAppMessage> getInboxMessages() {
        List<IterableInAppMessage> inbox = new ArrayList<>();
        for (IterableInAppMessage message : messages) if (!message.silentInbox) inbox.add(message);
        return inbox;
    }

    public int getUnreadInboxMessagesCount() {
        int unread = 0;
        for (IterableInAppMessage message : getInboxMessages()) if (!message.read) unread++;
        return unread;
    }

    /** Shows the message, which marks it read; a consumed message leaves the list. */
    public void showMessage(IterableInAppMessage message, boolean consume, IterableHelper.IterableUrlCallback clickCallback) {
        message.read = true;
        if (consume) messages.remove(message);
    }

    void clear() {
        messages.clear();
    }
}
