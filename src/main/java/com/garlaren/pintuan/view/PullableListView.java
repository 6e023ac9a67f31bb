/*
 * Reports to the pull layout whether the list sits at its top or bottom edge; the two static
 * checks work on any AbsListView, so the grid version shares them.
 */
package com.garlaren.pintuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可放进 PullToRefreshLayout 的 ListView：在顶部时可下拉，到底部时可上拉。
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return atBottom(this);
    }

    /** 空，或第一项完整可见时在顶部（PullableGridView 同用） */
    static boolean atTop(AbsListView list) {
        if (list.getCount() == 0) {
            return true;
        }
        // The first child must be position 0 and not scrolled partly off the top; with no laid-out
        // children the answer is false.
        return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0 && list.getChildAt(0).getTop() >= 0;
    }

    /** 空，或最后一项完整可见时在底部 */
    static boolean atBottom(AbsListView list) {
        if (list.getCount() == 0) {
            return true;
        }
        if (list.getLastVisiblePosition() != list.getCount() - 1) {
            return false;
        }
        // getChildAt counts from the first visible row, so the last visible row's index is last
        // minus first; its bottom must fit inside the measured height.
        View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
        return last != null && last.getBottom() <= list.getMeasuredHeight();
    }
}
