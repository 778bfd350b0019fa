/*
 * Holds one usage entry's date, room, machine and amount as text; nothing in the class sets them.
 */
package com.sytavo.cscswlaundry.models;

public class UsageHistory {
    private String date;
    private String room;
    private String machine;
    private String amount;

    public String getDate() {
        return date;
    }

    public String getRoom() {
        return room;
    }

    public String getMachine() {
        return machine;
    }

    public String getAmount() {
        return amount;
    }
}
