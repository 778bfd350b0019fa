/*
 * Immutable holder of one amount as text, which AddFundsAdapter reads through getMoney.
 */
package com.sytavo.cscswlaundry.models;

public class FundsResponse {
    private final String money;

    public FundsResponse(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }
}
