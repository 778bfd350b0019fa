// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), whose values come from Google's
// servers. Here a value is published by a setting on this machine, the system property "remoteconfig.<key>":
// a fetch succeeds, there is nothing new to activate, and a key with no setting reads as the SDK's default "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        return System.getProperty("remoteconfig." + key, "");
    }
}
