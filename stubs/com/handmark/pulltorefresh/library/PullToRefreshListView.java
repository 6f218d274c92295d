// Stands in for Android-PullToRefresh's PullToRefreshListView: a plain ListView (no pull to
// refresh) with the one setting the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
    }
}
