// Stand-in for the Branch deep-link SDK (io.branch.referral.Branch), which would create and resolve links on
// Branch's servers. Here a link carries its own data in its query ("<package>://branch?key=value..."), and a
// session reads the data back from the link that opened the app.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;
    private static boolean debug;
    private final Context context;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    private Branch(Context context) {
        this.context = context;
    }

    public static void enableDebugMode() {
        debug = true;
    }

    public static Branch getAutoInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Branch(context.getApplicationContext());
        }
        return instance;
    }

    /** Null before getAutoInstance. */
    public static Branch getInstance() {
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("+clicked_branch_link", data != null);
            if (data != null && data.isHierarchical()) {
                params.put("~referring_link", data.toString());
                for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (debug) Log.d("Branch", "session params " + params);
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
        return true;
    }

    public boolean reInitSession(Activity activity, BranchReferralInitListener listener) {
        return initSession(listener, activity.getIntent().getData(), activity);
    }

    /** The link of the given data, which the app's link filter opens. */
    public String buildLink(Uri.Builder query) {
        return query.scheme(context.getPackageName()).authority("branch").build().toString();
    }
}
