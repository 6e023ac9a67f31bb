/*
 * Lets the pull layout pull a grid down only at its top and up only at its bottom, reusing the
 * list's static checks because both are AbsListView.
 */
package com.garlaren.pintuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可放进 PullToRefreshLayout 的 GridView：在顶部时可下拉，到底部时可上拉。
 */
public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return PullableListView.atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return PullableListView.atBottom(this);
    }
}
