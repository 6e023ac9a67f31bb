/*
 * Wraps one scrollable child and shifts it down or up as the finger drags past the child's top or
 * bottom, revealing a tip text above or below it. dispatchTouchEvent decides for each event
 * whether the child or the pull gets the motion. onMove updates pullDownY or pullUpY and the
 * state, and onLayout places the content and the tips from those offsets. After the finger lifts,
 * the mover runnable eases the offsets toward a target. A refresh or load keeps its tip open until
 * refreshFinish or loadmoreFinish shows the result for a second and then retracts it.
 */
package com.garlaren.pintuan.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器。布局里只放一个实现了 {@link Pullable} 的子控件，
 * 头部（下拉刷新）和尾部（上拉加载）由本控件在代码里创建。
 * 手指移动的距离按 1/2 计入拉出的距离；拉出超过 60dp 松手即触发刷新或加载。
 */
public class PullToRefreshLayout extends FrameLayout {
    /** refreshFinish/loadmoreFinish 的结果：成功 */
    public static final int SUCCEED = 0;
    /** refreshFinish/loadmoreFinish 的结果：失败 */
    public static final int FAIL = 1;

    /**
     * INIT is idle or pulled short of the threshold, RELEASE_TO_* is past the threshold with the
     * finger down, REFRESHING and LOADING hold the tip open after release, and DONE shows a result
     * before retracting.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /**
     * Finger travel is divided by this, so pulling a tip out by 60dp takes 120dp of finger
     * movement.
     */
    private static final float RATIO = 2f;
    /**
     * Milliseconds the result text stays visible before the tip retracts.
     */
    private static final int RESULT_SHOW_TIME = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView headView;
    private final TextView loadmoreView;
    private final int refreshDist;
    private final int touchSlop;
    private OnRefreshListener listener;
    private int state = INIT;
    /**
     * Pixels the content is pushed down, zero or more; pullUpY is the upward push, stored as zero
     * or negative.
     */
    private float pullDownY;
    private float pullUpY;
    private float downY;
    private float lastY;
    /**
     * dragging turns true once the finger has passed touchSlop; touching blocks the animation
     * while the finger is down.
     */
    private boolean dragging;
    private boolean touching;
    /**
     * childCancelled means the child got a CANCEL and sees no events until the pull is back at
     * zero; released means releasePull gave up the pull for the rest of the gesture.
     */
    private boolean childCancelled;
    private boolean released;
    private boolean canPull = true;

    private final Runnable mover = new Runnable() {
        @Override
        public void run() {
            // The target is refreshDist while refreshing, -refreshDist while loading and zero
            // otherwise, so one runnable both opens a held tip and closes it.
            float downTarget = state == REFRESHING ? refreshDist : 0;
            float upTarget = state == LOADING ? -refreshDist : 0;
            pullDownY = approach(pullDownY, downTarget);
            pullUpY = approach(pullUpY, upTarget);
            requestLayout();
            // Reposts every 16 ms until both offsets reach their targets; approach snaps exactly
            // onto the target, so the chain ends.
            if (pullDownY != downTarget || pullUpY != upTarget) {
                handler.postDelayed(this, 16);
            }
        }
    };

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 60dp in pixels, e.g. 120 px at density 2; it is both the trigger distance and the height
        // of each tip.
        refreshDist = (int) (60 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = makeTip(context);
        loadmoreView = makeTip(context);
        // The tips are added here, before any child from the layout file, so content() finds the
        // content as the first other child.
        addView(headView);
        addView(loadmoreView);
        showState();
    }

    private TextView makeTip(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshDist));
        return tv;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** 关闭或打开拉动 */
    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    /** 放弃正在进行的拉动，头部/尾部收回（正在刷新或加载时保持不变）；本次手势不再拉动 */
    public void releasePull() {
        // released makes onMove hand moves to the child until the next ACTION_DOWN; clearing
        // touching lets startMove animate even with the finger still down.
        released = true;
        touching = false;
        if (state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
            // A held refresh or load state is kept, so its tip stays open.
            changeState(INIT);
        }
        startMove();
    }

    public void refreshFinish(int refreshResult) {
        finish(headView, refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
    }

    public void loadmoreFinish(int refreshResult) {
        finish(loadmoreView, refreshResult == SUCCEED ? "加载成功" : "加载失败");
    }

    /**
     * changeState(DONE) must come first because showState would overwrite the result text. The tip
     * stays at its offset for RESULT_SHOW_TIME, then goes back to INIT unless a new pull changed
     * the state, and retracts.
     */
    private void finish(TextView tip, String text) {
        changeState(DONE);
        tip.setText(text);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == DONE) {
                    changeState(INIT);
                }
                startMove();
            }
        }, RESULT_SHOW_TIME);
    }

    /**
     * Returns the first child that is neither tip, or null if there is none, in which case both
     * pull checks give false.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headView && child != loadmoreView) {
                return child;
            }
        }
        return null;
    }

    /**
     * A child that doesn't implement Pullable never starts a pull.
     */
    private boolean childCanPullDown() {
        View v = content();
        return v instanceof Pullable && ((Pullable) v).canPullDown();
    }

    private boolean childCanPullUp() {
        View v = content();
        return v instanceof Pullable && ((Pullable) v).canPullUp();
    }

    private void changeState(int to) {
        state = to;
        showState();
    }

    private void showState() {
        headView.setText(state == RELEASE_TO_REFRESH ? "释放立即刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
        loadmoreView.setText(state == RELEASE_TO_LOAD ? "释放立即加载" : state == LOADING ? "正在加载..." : "上拉加载更多");
    }

    private static float approach(float value, float target) {
        // The step is a quarter of the gap but at least 8 px, and a gap no larger than the step
        // snaps to the target; from 120 toward 0 the values are 90, 67.5, 50.6, 38.0, 28.5, 20.5,
        // 12.5, 4.5, then 0.
        float step = Math.max(Math.abs(target - value) / 4, 8);
        if (Math.abs(target - value) <= step) {
            return target;
        }
        return value + (target > value ? step : -step);
    }

    private void startMove() {
        // Removing the pending post first keeps a single chain of mover posts; while the finger is
        // down it sets the offsets itself, so no animation starts.
        handler.removeCallbacks(mover);
        if (!touching) {
            handler.post(mover);
        }
    }

    private boolean sendToChild(MotionEvent ev, int action) {
        // A copy with the changed action reaches the children through FrameLayout's dispatch; the
        // caller's event stays unchanged and the copy is recycled.
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        boolean handled = super.dispatchTouchEvent(copy);
        copy.recycle();
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running animation so the content stays where the finger caught it, and
                // resets every per-gesture flag.
                handler.removeCallbacks(mover);
                touching = true;
                dragging = false;
                childCancelled = false;
                released = false;
                downY = lastY = ev.getY();
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resyncs lastY with pointer index 0, the one onMove follows; once the child has
                // been cancelled, pointer events are swallowed.
                lastY = ev.getY(0);
                return childCancelled || super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                return onMove(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                // Only a pull that is still out can trigger. On UP past the threshold the state
                // becomes REFRESHING or LOADING and the listener runs; on CANCEL it drops back to
                // INIT.
                if (pullDownY > 0 || pullUpY < 0) {
                    if (state == RELEASE_TO_REFRESH) {
                        changeState(up ? REFRESHING : INIT);
                        if (up && listener != null) {
                            listener.onRefresh(this);
                        }
                    } else if (state == RELEASE_TO_LOAD) {
                        changeState(up ? LOADING : INIT);
                        if (up && listener != null) {
                            listener.onLoadMore(this);
                        }
                    }
                }
                // Animates toward the new target: refreshDist for a refresh, -refreshDist for a
                // load, zero otherwise.
                startMove();
                // The child already got a CANCEL, so this UP isn't passed on.
                if (childCancelled) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private boolean onMove(MotionEvent ev) {
        float y = ev.getY(0);
        // After releasePull the rest of the gesture goes to the child, or is swallowed if the
        // child was cancelled earlier.
        if (released) {
            return childCancelled || super.dispatchTouchEvent(ev);
        }
        if (!dragging) {
            // Moves within touchSlop stay with the child.
            if (Math.abs(y - downY) < touchSlop) {
                return super.dispatchTouchEvent(ev);
            }
            dragging = true;
            // Measuring the first step from downY counts the slop too: with downY 100 and y 120,
            // dy is (120 - 100) / 2 = 10.
            lastY = downY;
        }
        float dy = (y - lastY) / RATIO;
        lastY = y;
        // A pull already out continues. A new pull starts only when the finger moves down, pulling
        // is on, nothing is pulled up, the state is INIT or REFRESHING and the child is at its
        // top.
        if (pullDownY > 0 || (dy > 0 && canPull && pullUpY == 0
                && (state == INIT || state == REFRESHING) && childCanPullDown())) {
            // Clamped to 0..height, so moving back up past zero ends the pull at exactly zero.
            pullDownY = Math.max(0, pullDownY + dy);
            if (getHeight() > 0) {
                pullDownY = Math.min(pullDownY, getHeight());
            }
            if (state != REFRESHING) {
                // While refreshing the state is kept; otherwise it flips at refreshDist, e.g. 120
                // px of pull at density 2.
                changeState(pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT);
            }
        } else if (pullUpY < 0 || (dy < 0 && canPull && pullDownY == 0
                && (state == INIT || state == LOADING) && childCanPullUp())) {
            // This is the mirror image for pulling up at the bottom; pullUpY stays within
            // -height..0.
            pullUpY = Math.min(0, pullUpY + dy);
            if (getHeight() > 0) {
                pullUpY = Math.max(pullUpY, -getHeight());
            }
            if (state != LOADING) {
                changeState(-pullUpY >= refreshDist ? RELEASE_TO_LOAD : INIT);
            }
        }
        // The layout is also redone when the pull has just returned to zero with the child
        // cancelled, so the content lands back at offset 0.
        boolean pulling = pullDownY > 0 || pullUpY < 0;
        if (pulling || childCancelled) {
            requestLayout();
        }
        if (pulling) {
            if (!childCancelled) {
                // The first pulled move cancels the child's own gesture, such as a list scroll or
                // a pressed row, and later moves are consumed.
                childCancelled = true;
                sendToChild(ev, MotionEvent.ACTION_CANCEL);
            }
            return true;
        }
        if (childCancelled) {
            // 拉回到原位，后面的移动重新交给子控件（列表继续滚动）
            childCancelled = false;
            return sendToChild(ev, MotionEvent.ACTION_DOWN);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        // A positive offset shifts everything down for a pull-down; a negative one shifts it up
        // for a pull-up.
        int offset = (int) (pullDownY + pullUpY);
        View content = content();
        int contentHeight = 0;
        if (content != null) {
            contentHeight = content.getMeasuredHeight();
            // The content keeps its measured height and moves by offset, the head sits right above
            // it and the load tip right below it; with offset 50 and a 120 px tip, the head spans
            // -70..50.
            content.layout(0, offset, width, offset + contentHeight);
        }
        headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
        loadmoreView.layout(0, offset + contentHeight, width,
                offset + contentHeight + loadmoreView.getMeasuredHeight());
    }
}
