// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, a billing service that no registry
// here serves), old (pre-JSON) Wallet API, members the app calls only. The token the
// payment gateway takes.
package com.google.android.gms.wallet;

public final class PaymentMethodToken implements java.io.Serializable {
    private final String token;

    PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
