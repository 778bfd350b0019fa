// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, a billing service that no registry
// here serves), old (pre-JSON) Wallet API, members the app calls only.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class IsReadyToPayRequest {
    final List<Integer> allowedPaymentMethods = new ArrayList<>();

    public static IsReadyToPayRequest newBuilder() {
        return new IsReadyToPayRequest();
    }

    public IsReadyToPayRequest addAllowedPaymentMethod(int method) {
        allowedPaymentMethods.add(method);
        return this;
    }

    public IsReadyToPayRequest build() {
        return this;
    }
}
