// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, a billing service that no registry
// here serves), old (pre-JSON) Wallet API, members the app calls only.
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

public final class PaymentMethodTokenizationParameters {
    int tokenizationType;
    final Map<String, String> parameters = new HashMap<>();

    public static PaymentMethodTokenizationParameters newBuilder() {
        return new PaymentMethodTokenizationParameters();
    }

    public PaymentMethodTokenizationParameters setPaymentMethodTokenizationType(int type) {
        tokenizationType = type;
        return this;
    }

    public PaymentMethodTokenizationParameters addParameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    public PaymentMethodTokenizationParameters build() {
        return this;
    }
}
