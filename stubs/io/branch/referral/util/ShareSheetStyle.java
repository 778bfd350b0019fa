// Stand-in for Branch's io.branch.referral.util.ShareSheetStyle (Branch Android SDK); only named as a type.
package io.branch.referral.util;

public class ShareSheetStyle {
}
