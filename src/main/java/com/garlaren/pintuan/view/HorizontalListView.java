/*
 * AdapterView that creates a child for every adapter item on each data change and lays them side
 * by side. It scrolls the view itself with scrollTo instead of moving the children. A
 * DataSetObserver rebuilds all children; onLayout places them and recomputes maxScrollX, which
 * clamp uses to bound drags, flings and selection jumps. Touches go to the children first through
 * dispatchTouchEvent, then to the gesture detector. Once a drag starts, onInterceptTouchEvent
 * takes the rest of the gesture away from the children.
 */
package com.garlaren.pintuan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向排列的列表：适配器的所有条目从左到右排开，手指拖动或甩动横向滚动，
 * 点击条目调用 OnItemClickListener。条目不复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * -1 means no selection. setSelection stores the index, and scrollToSelection defers the jump
     * to the next layout, when child positions are known.
     */
    private int selection = -1;
    private boolean scrollToSelection;
    /**
     * Set by the first drag move and cleared at each new DOWN; it decides interception.
     */
    private boolean scrolling;
    /**
     * The largest scrollX that still shows content: total content width minus view width, never
     * negative.
     */
    private int maxScrollX;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Both a change and an invalidation rebuild every child from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrolling = true;
                // distanceX is the previous x minus the current x, so dragging left grows scrollX
                // and reveals later items.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because scrollX runs opposite to finger motion. The
                // fling is bounded to 0..maxScrollX, and computeScroll advances it on each redraw.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap to content coordinates by adding the scroll, since children
                // keep their unscrolled positions.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY() + getScrollY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Only non-clickable children count here, leaving clickable ones to their own
                    // listeners. Index i equals the adapter position because children are added in
                    // adapter order.
                    if (!child.isClickable() && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts from the left edge.
        scrollTo(0, 0);
        fillChildren();
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public View getSelectedView() {
        return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
    }

    /** 滚动到 position 条目，让它靠左显示 */
    @Override
    public void setSelection(int position) {
        // An out-of-range position is stored but ignored at layout.
        selection = position;
        scrollToSelection = true;
        requestLayout();
    }

    private void fillChildren() {
        // Children are rebuilt with a null convertView, so each change creates every item view
        // again.
        removeAllViewsInLayout();
        for (int i = 0; i < getCount(); i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // addViewInLayout avoids a layout request per child; a single request follows the
            // loop.
            addViewInLayout(child, -1, lp, true);
        }
        requestLayout();
        invalidate();
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScrollX));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int vPadding = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is used exactly, MATCH_PARENT takes the full view width, and
            // WRAP_CONTENT is measured unbounded so items keep their natural width.
            int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // Heights follow the usual parent rules, minus the vertical padding.
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The view's height is the tallest child plus padding; children of 80 and 120 px with 10
        // px padding on each side give 140.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + vPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // With three 200 px children, no padding and a 500 px view, left ends at 600, so
        // maxScrollX is 100.
        maxScrollX = Math.max(0, left + getPaddingRight() - (r - l));
        if (scrollToSelection && selection >= 0 && selection < getChildCount()) {
            // Aligns the chosen child's left edge with the left padding, clamped so the view
            // cannot scroll past the end of the list.
            scrollTo(clamp(getChildAt(selection).getLeft() - getPaddingLeft()), 0);
            scrollToSelection = false;
        } else {
            // Re-clamps the current scroll, because a smaller data set may shrink maxScrollX.
            scrollTo(clamp(getScrollX()), 0);
        }
    }

    @Override
    public void computeScroll() {
        // Advances a fling one step per frame and keeps requesting frames until the Scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidate();
        }
    }

    /** 开始横向拖动后不再把触摸交给条目（条目收到 CANCEL） */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrolling;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reset before dispatch, so a new gesture starts out delivered to the children.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scrolling = false;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector runs after the children for every event, so drags are seen even when a
        // child consumes them.
        return gestureDetector.onTouchEvent(ev) || handled;
    }
}
