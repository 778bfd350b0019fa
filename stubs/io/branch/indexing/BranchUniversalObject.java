// Stand-in for Branch's io.branch.indexing.BranchUniversalObject (Branch Android SDK): content a link points
// to. Its short link is built here, from its identifier and metadata, instead of on Branch's servers.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

public class BranchUniversalObject {
    private String canonicalIdentifier;
    private ContentMetadata metadata = new ContentMetadata();

    public enum CONTENT_INDEX_MODE {PUBLIC, PRIVATE}

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    /** Indexing by search engines and on the device does not apply here. */
    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject setLocalIndexMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties properties, Branch.BranchLinkCreateListener callback) {
        Branch branch = Branch.getInstance();
        if (branch == null) {
            callback.onLinkCreate(null, new BranchError("Branch is not initialised"));
            return;
        }
        Uri.Builder query = new Uri.Builder();
        if (canonicalIdentifier != null) query.appendQueryParameter("$canonical_identifier", canonicalIdentifier);
        for (Map.Entry<String, String> entry : metadata.customMetadata.entrySet()) {
            query.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        callback.onLinkCreate(branch.buildLink(query), null);
    }
}
