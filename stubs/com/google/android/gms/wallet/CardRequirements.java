// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, a billing service that no registry
// here serves), old (pre-JSON) Wallet API, members the app calls only.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CardRequirements {
    final List<Integer> allowedCardNetworks = new ArrayList<>();

    public static CardRequirements newBuilder() {
        return new CardRequirements();
    }

    public CardRequirements addAllowedCardNetworks(Collection<Integer> networks) {
        allowedCardNetworks.addAll(networks);
        return this;
    }

    public CardRequirements build() {
        return this;
    }
}
