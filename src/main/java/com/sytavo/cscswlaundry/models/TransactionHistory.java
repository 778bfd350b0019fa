/*
 * Holds one transaction's date, type and amount as text; nothing in the class sets them.
 */
package com.sytavo.cscswlaundry.models;

public class TransactionHistory {
    private String date;
    private String type;
    private String amount;

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }
}
