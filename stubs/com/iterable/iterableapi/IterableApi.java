// Stand-in for the Iterable SDK's entry point (com.iterable.iterableapi.IterableApi), which would talk to
// Iterable's servers. It keeps the current user, its JWT and its in-app messages in memory.
package com.iterable.iterableapi;

import android.content.Context;
import android.text.TextUtils;

public class IterableApi {
    private static final IterableApi sharedInstance = new IterableApi();
    private final IterableInAppManager inAppManager = new IterableInAppManager();
    private IterableConfig config;
    private String email;
    private String authToken;

    public static void initialize(Context context, String apiKey, IterableConfig config) {
        sharedInstance.config = config;
    }

    public static IterableApi getInstance() {
        return sharedInstance;
    }

    /** A different user (or none) starts with no messages and no JWT. */
    public void setEmail(String email) {
        if (!TextUtils.equals(this.email, email)) {
            inAppManager.clear();
            authToken = null;
        }
        this.email = email;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public IterableInAppManager getInAppManager() {
        return inAppManager;
    }
}
