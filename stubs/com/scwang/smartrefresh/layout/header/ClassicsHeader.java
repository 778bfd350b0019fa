// Stand-in for SmartRefreshLayout 1.x (not served by any registry): the classic header, a line of text
// that shows the time of the last successful refresh in the given format.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.text.DateFormat;
import java.util.Date;

public class ClassicsHeader extends TextView implements RefreshHeader {
    private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader setAccentColor(int color) {
        setTextColor(color);
        return this;
    }

    public ClassicsHeader setTimeFormat(DateFormat format) {
        timeFormat = format;
        return this;
    }

    @Override
    public void onFinish(RefreshLayout layout, boolean success) {
        if (success) {
            setText(timeFormat.format(new Date()));
        }
    }
}
