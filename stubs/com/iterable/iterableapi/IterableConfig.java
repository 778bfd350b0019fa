// Stand-in for Iterable's com.iterable.iterableapi.IterableConfig (Iterable Android SDK). Push messages
// are not used here, so only the in-app handler is kept.
package com.iterable.iterableapi;

public class IterableConfig {
    final IterableInAppHandler inAppHandler;

    private IterableConfig(IterableInAppHandler inAppHandler) {
        this.inAppHandler = inAppHandler;
    }

    public static class Builder {
        private IterableInAppHandler inAppHandler;

        public Builder setAutoPushRegistration(boolean autoPushRegistration) {
            return this;
        }

        public Builder setPushIntegrationName(String pushIntegrationName) {
            return this;
        }

        public Builder setInAppHandler(IterableInAppHandler inAppHandler) {
            this.inAppHandler = inAppHandler;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(inAppHandler);
        }
    }
}
