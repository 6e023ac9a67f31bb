/*
 * Turns ViewPager's horizontal paging into vertical paging. Each touch event is mirrored across
 * the diagonal and scaled to the view size before the pager sees it, then mirrored back
 * afterwards. The page transformer moves pages along y instead of x. canScroll undoes the same
 * mapping, so nested views that scroll vertically get the drag first.
 */
package com.garlaren.pintuan.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 上下翻页的 ViewPager：页面变换把横向位移换成纵向位移，触摸事件交换 x/y 后交给 ViewPager。
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (position < -1 || position > 1) {
                    page.setAlpha(0);
                } else {
                    page.setAlpha(1);
                    // The pager lays pages out side by side: -position*width cancels that shift
                    // and position*height moves the page vertically, so position 0.5 sits half a
                    // page lower. Pages more than one page away are hidden.
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(page.getHeight() * position);
                }
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** 把纵向拖动换算成 ViewPager 认识的横向拖动（调用两次即还原） */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // Scaling keeps the mapping inside the view: on 1080x1920, y 960 becomes x 540 and x
            // 540 becomes y 960.
            ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event is changed in place, so it is swapped back before it returns to the caller.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        return handled;
    }

    /** 页面里能上下滚动的控件先滚动，滚到头再翻页；x/y 到这里是交换过的，先还原 */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return false;
        }
        // dx arrives as the horizontal delta in the pager's swapped frame, which is the vertical
        // drag, so it is passed on as dy.
        return childCanScrollVertically(v, checkV, dx, (int) ((float) y / height * width), (int) ((float) x / width * height));
    }

    private boolean childCanScrollVertically(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Children are tested topmost first, with the point moved into each child's frame
                // using the child's position and the parent's scroll.
                int cx = x + v.getScrollX() - child.getLeft();
                int cy = y + v.getScrollY() - child.getTop();
                if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
                        && childCanScrollVertically(child, true, dy, cx, cy)) {
                    return true;
                }
            }
        }
        // A positive dy is a downward finger move, which scrolls content up, hence -dy.
        return checkV && v.canScrollVertically(-dy);
    }
}
