/*
 * Vertical picker view that draws a few adapter items around a highlighted center row and turns
 * drags and flings into changes of the selected index. Motion is tracked as a fractional offset of
 * the selected item from center. doScroll moves that offset and re-picks whichever item is
 * nearest, so the selection changes during the gesture, not just at the end. Flings and the final
 * snap run through one Scroller, stepped by a main-thread Handler runnable. Each gesture ends in
 * justify, which brings the offset back to zero and gives scroll listeners their finish call.
 */
package com.garlaren.pintuan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示 WheelAdapter 的条目，中间一行为当前选中项；手指拖动或快速滑动滚动，停下时对齐到最近的条目。
 * 选中项每变一次通知 OnWheelChangedListener，开始/停止滚动通知 OnWheelScrollListener。
 */
public class WheelView extends View {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_COLOR_LIGHT = 0xFFAAAAAA;
    private static final int LINE_COLOR = 0xFFDDDDDD;
    /**
     * Snap-back length in ms; a FRAME_DELAY of 16 ms gives about 60 animation steps per second.
     */
    private static final int JUSTIFY_DURATION = 300;
    private static final int FRAME_DELAY = 16;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private final int itemHeight;
    /** 当前项中心相对于控件中心的偏移（像素），向下为正 */
    private float offset;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Scroller positions are measured from the start of each fling or snap, so the last one seen
     * is kept and only the difference is applied.
     */
    private int lastScrollY;
    /**
     * scrolling stays true from the first drag or fling until finishScrolling, pairing the started
     * and finished listener calls. justifying marks the running Scroller as the snap, so when it
     * ends the wheel finishes instead of snapping again.
     */
    private boolean scrolling;
    private boolean justifying;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(LINE_COLOR);
        // The line width scales with the text, with a minimum of 1 px.
        linePaint.setStrokeWidth(Math.max(1, textSize / 16));
        // The row height is 2.2 times the text size; 17sp at density 2 gives 34 px text and 74 px
        // rows.
        itemHeight = (int) (textSize * 2.2f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press disabled, holding still before dragging does not suppress the scroll
        // events that follow.
        gestureDetector.setIsLongpressEnabled(false);
        setBackgroundColor(Color.WHITE);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** 换数据；当前项超出新数据范围时移到最后一项 */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Stops any running animation and zeroes the offset, since the old offset means nothing
        // for the new items.
        stopScrolling();
        int count = getItemsCount();
        // Clamps without notifying change listeners, unlike setCurrentItem; item 30 with a new
        // 30-item adapter becomes 29.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 选中第 index 项（超出范围时取最近的一项），变化时通知监听 */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items the index stays as it was.
        if (count == 0) {
            return;
        }
        stopScrolling();
        // Clamps an out-of-range index: -3 becomes 0, and 40 on 31 items becomes 30.
        changeItem(Math.max(0, Math.min(index, count - 1)));
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeItem(int index) {
        // Listeners fire only on a real change, so setting the same item twice notifies once.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the character count times the text size, with a floor of 2 characters, or 4
        // when there is no adapter.
        int maxLength = adapter == null ? 4 : Math.max(adapter.getMaximumLength(), 2);
        int width = (int) (maxLength * textPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        // Height fits exactly visibleItems rows unless the parent forces another size.
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // These two lines bracket the center row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int count = getItemsCount();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Draws one extra row beyond each edge, so items sliding in during a scroll are already
        // present. Five visible rows draw indices current-3 to current+3.
        int range = visibleItems / 2 + 1;
        for (int i = -range; i <= range; i++) {
            int index = currentItem + i;
            String text = index >= 0 && index < count ? adapter.getItem(index) : null;
            if (text == null) {
                continue;
            }
            // The offset moves every row together; a positive offset shifts them down.
            float y = centerY + i * itemHeight + offset;
            float distance = Math.abs(y - centerY) / itemHeight;
            // Only text within half a row of center is dark. Alpha fades with distance down to
            // 15%, so with range 3 a row one step away gets 255*(1-1/3.5), about 182.
            textPaint.setColor(distance < 0.5f ? TEXT_COLOR : TEXT_COLOR_LIGHT);
            textPaint.setAlpha((int) (255 * Math.max(0.15f, 1f - distance / (range + 0.5f))));
            // Subtracting half of ascent plus descent centers the glyphs vertically on y.
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel does not take the touch.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps scrolling parents from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        // An up or cancel the detector did not consume, such as the end of a slow drag, triggers
        // the snap. A fling starts its own animation, which snaps when it ends.
        if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Touching down stops any fling or snap midway, and the leftover offset is
                    // kept until the next snap.
                    handler.removeCallbacks(animation);
                    scroller.forceFinished(true);
                    justifying = false;
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    startScrolling();
                    // distanceY is the previous y minus the current y, so negating it turns
                    // downward finger movement into a positive offset.
                    doScroll(-distanceY);
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    startScrolling();
                    lastScrollY = 0;
                    // The fling may travel the whole list height in either direction; doScroll
                    // stops it earlier at the ends.
                    int max = itemHeight * getItemsCount();
                    scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
                    justifying = false;
                    handler.post(animation);
                    return true;
                }
            };

    /** 移动 dy 像素：选中项随之变成最靠近中心的一项，到头就停 */
    private void doScroll(float dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        offset += dy;
        // Gives the fractional index under the center line. With current item 5 and an offset of
        // 1.5 rows, the position is 3.5.
        float position = currentItem - offset / itemHeight;
        // Past either end the position is pinned and any fling is cut short, so the Scroller
        // finishes and the snap follows.
        if (position < 0 || position > count - 1) {
            position = Math.max(0, Math.min(position, count - 1));
            scroller.forceFinished(true);
        }
        // Rounds to the nearest item and keeps the remainder as offset; position 3.5 rounds to 4,
        // leaving an offset of +0.5 rows.
        int index = Math.round(position);
        offset = (index - position) * itemHeight;
        changeItem(index);
        invalidate();
    }

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // Applies only the movement since the last frame.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
            }
            // While the Scroller is running, the runnable reposts itself every FRAME_DELAY ms. A
            // finished fling leads to a snap, and a finished snap leads to finishScrolling.
            if (!scroller.isFinished()) {
                handler.postDelayed(this, FRAME_DELAY);
            } else if (!justifying) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    /** 滚回到选中项正中 */
    private void justify() {
        // An offset under one pixel counts as aligned, so no zero-length animation is started.
        if (Math.abs(offset) < 1) {
            finishScrolling();
            return;
        }
        lastScrollY = 0;
        justifying = true;
        // Scrolls by -offset so the offset ends near zero; the pixel rounding left over is cleared
        // by finishScrolling.
        scroller.startScroll(0, 0, 0, Math.round(-offset), JUSTIFY_DURATION);
        handler.post(animation);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        justifying = false;
        // Zeroing the offset removes any sub-pixel remainder. Listeners hear "finished" only when
        // "started" was announced.
        offset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void stopScrolling() {
        // Used when data or selection is set from code: it cancels the pending frame and the
        // Scroller, then finishes at once.
        handler.removeCallbacks(animation);
        scroller.forceFinished(true);
        finishScrolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending frame keeps the Handler from stepping the animation after detach.
        handler.removeCallbacks(animation);
        super.onDetachedFromWindow();
    }
}
