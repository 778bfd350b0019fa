/*
 * Holds one refund entry's date, amount and status as text; nothing in the class sets them.
 */
package com.sytavo.cscswlaundry.models;

public class RefundHistory {
    private String date;
    private String amount;
    private String status;

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
