// Stand-in for Branch's io.branch.referral.util.LinkProperties (Branch Android SDK); the app sets none.
package io.branch.referral.util;

public class LinkProperties {
}
