// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, a billing service that no registry
// here serves), old (pre-JSON) Wallet API, members the app calls only.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient(options.environment);
    }

    public static final class WalletOptions {
        final int environment;

        WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_PRODUCTION;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
