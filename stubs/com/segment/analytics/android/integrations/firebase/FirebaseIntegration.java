// Stand-in for Segment's Firebase integration (analytics-integration-firebase), which would pass events on to
// Firebase Analytics, a Google service that is not used here.
package com.segment.analytics.android.integrations.firebase;

import com.segment.analytics.integrations.Integration;

public class FirebaseIntegration {

    public static final Integration.Factory FACTORY = new Integration.Factory() {
    };
}
