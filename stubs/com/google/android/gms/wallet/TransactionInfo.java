// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, a billing service that no registry
// here serves), old (pre-JSON) Wallet API, members the app calls only.
package com.google.android.gms.wallet;

public final class TransactionInfo {
    int totalPriceStatus;
    String totalPrice;
    String currencyCode;

    public static TransactionInfo newBuilder() {
        return new TransactionInfo();
    }

    public TransactionInfo setTotalPriceStatus(int totalPriceStatus) {
        this.totalPriceStatus = totalPriceStatus;
        return this;
    }

    public TransactionInfo setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
        return this;
    }

    public TransactionInfo setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TransactionInfo build() {
        return this;
    }
}
