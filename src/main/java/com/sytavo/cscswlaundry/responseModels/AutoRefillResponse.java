/*
 * Holds an auto-refill reply as strings. Gson matches JSON keys to the field names, not the
 * getters, so getRefillAmount reads the key refill_amount and getAcntBalance reads
 * account_balance. Any key absent from the reply leaves its field null.
 */
package com.sytavo.cscswlaundry.responseModels;

public class AutoRefillResponse {
    private String refill_amount;
    private String account_balance;
    private String order_id;
    private String transaction_status;
    private String status;
    private String message;

    public String getRefillAmount() {
        return refill_amount;
    }

    public String getAcntBalance() {
        return account_balance;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getTransaction_status() {
        return transaction_status;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
