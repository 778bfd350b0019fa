// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the header shown above the
// content of a refresh layout; it hears when a refresh ends.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    void onFinish(RefreshLayout layout, boolean success);
}
