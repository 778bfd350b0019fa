// Stand-in for Segment's com.segment.analytics.integrations.Integration (analytics-android).
package com.segment.analytics.integrations;

public abstract class Integration {

    public interface Factory {
    }
}
