/*
 * Carries a notification's source tag, title and text; CountDownActivity fills it with fromWhat
 * "cycleNotification" and posts it on EventBus.
 */
package com.sytavo.cscswlaundry.models;

public class NotifiMessage {
    public String fromWhat;
    public String title;
    public String content;
}
