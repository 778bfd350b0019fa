// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, a billing service that no registry
// here serves), old (pre-JSON) Wallet API, members the app calls only. What a
// confirmed payment sheet hands back: the card it used and that card's token for the gateway.
package com.google.android.gms.wallet;

import android.content.Intent;

import java.io.Serializable;
import java.util.Calendar;
import java.util.UUID;

public final class PaymentData implements Serializable {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";

    private final String cardInfo;
    private final PaymentMethodToken paymentMethodToken;

    private PaymentData(String cardInfo, String token) {
        this.cardInfo = cardInfo;
        this.paymentMethodToken = new PaymentMethodToken(token);
    }

    /**
     * The card of the test user's Google Pay, tokenized for a Stripe gateway as a card token.
     */
    static PaymentData tokenizedCard() {
        String id = UUID.randomUUID().toString().replace("-", "");
        String token = "{\"id\":\"tok_" + id + "\",\"object\":\"token\",\"type\":\"card\",\"livemode\":false,\"used\":false,"
                + "\"created\":" + System.currentTimeMillis() / 1000 + ",\"card\":{\"id\":\"card_" + id + "\",\"object\":\"card\","
                + "\"brand\":\"Visa\",\"last4\":\"4242\",\"exp_month\":12,\"exp_year\":" + (Calendar.getInstance().get(Calendar.YEAR) + 3) + "}}";
        return new PaymentData("Visa •••• 4242", token);
    }

    public static PaymentData getFromIntent(Intent data) {
        return (PaymentData) data.getSerializableExtra(EXTRA);
    }

    public String getCardInfo() {
        return cardInfo;
    }

    /**
     * The request asks for no shipping address.
     */
    public String getShippingAddress() {
        return null;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }
}
