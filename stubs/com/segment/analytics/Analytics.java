// Stand-in for Segment's analytics-android client (com.segment.analytics.Analytics), which sends events to
// Segment's servers. It keeps the events in memory instead, each as {type, name, properties, anonymous id}.
package com.segment.analytics;

import android.content.Context;

import com.segment.analytics.integrations.Integration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Analytics {
    private static Analytics singleton;
    public final List<Object[]> events = new ArrayList<>();
    private String anonymousId = UUID.randomUUID().toString();

    /** Each start of the app sets it anew. */
    public static void setSingletonInstance(Analytics analytics) {
        singleton = analytics;
    }

    public static Analytics with(Context context) {
        if (singleton == null) singleton = new Analytics();
        return singleton;
    }

    public void track(String event, Properties properties) {
        events.add(new Object[]{"track", event, properties, anonymousId});
    }

    public void screen(String name, Properties properties) {
        events.add(new Object[]{"screen", name, properties, anonymousId});
    }

    /** Forgets the user: later events come from a new anonymous id. */
    public void reset() {
        anonymousId = UUID.randomUUID().toString();
    }

    public static class Builder {
        private boolean trackLifecycle;

        public Builder(Context context, String writeKey) {
        }

        public Builder trackApplicationLifecycleEvents() {
            trackLifecycle = true;
            return this;
        }

        /** An integration would get a copy of each event; there is none to run here. */
        public Builder use(Integration.Factory factory) {
            return this;
        }

        public Analytics build() {
            Analytics analytics = new Analytics();
            if (trackLifecycle) analytics.track("Application Opened", new Properties());
            return analytics;
        }
    }
}
