/*
 * Stand-in for the Facebook, Google and Apple sign-in services, which can't be reached here. It
 * hands back the identity a provider would: the email of the account signed in on this device
 * (setting "laundry.social.email") and the provider's user id for it, derived from the two.
 */
package com.sytavo.stub.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class SocialSignIn {

    public static final class Identity {
        public final String email;
        public final String userId;
        /** Only Apple hands out an identity token. */
        public final String identityToken;

        Identity(String email, String userId, String identityToken) {
            this.email = email;
            this.userId = userId;
            this.identityToken = identityToken;
        }
    }

    /** provider: "facebook", "google" or "apple". */
    public static Identity signIn(String provider) {
        String email = System.getProperty("laundry.social.email", "laundry.user@example.com");
        String userId = UUID.nameUUIDFromBytes((provider + ":" + email).getBytes(StandardCharsets.UTF_8)).toString();
        return new Identity(email, userId, "apple".equals(provider) ? "apple." + userId : "");
    }

    private SocialSignIn() {
    }
}
