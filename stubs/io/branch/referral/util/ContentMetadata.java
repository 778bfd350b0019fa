// Stand-in for Branch's io.branch.referral.util.ContentMetadata (Branch Android SDK).
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentMetadata {
    /**
     * Only custom metadata is kept here; Branch's class also holds schema, price, product and
     * other fields.
     */
    public final Map<String, String> customMetadata = new LinkedHashMap<>();

    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }
}
