// Stand-in for Iterable's com.iterable.iterableapi.IterableHelper (Iterable Android SDK).
package com.iterable.iterableapi;

import android.net.Uri;

public class IterableHelper {

    public interface IterableUrlCallback {
        void execute(Uri url);
    }
}
