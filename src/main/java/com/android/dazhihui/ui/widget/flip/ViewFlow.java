/*
 * Lays out one child per adapter item side by side, each as wide as this view, and shows page i by
 * scrolling horizontally to i times the width. fillViews builds or reuses the children whenever
 * the adapter is set or reports a change; touch handling drags the scroll position, and on release
 * snapTo picks a page, animates there with the Scroller driven by computeScroll, and informs the
 * indicator and the listener. currentScreen is the state all of these share.
 */
package com.android.dazhihui.ui.widget.flip;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向翻页的AdapterView：适配器的每一项占满一屏，左右滑动切换，停下后通知监听者和圆点指示器。
 */
public class ViewFlow extends AdapterView<Adapter> {

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private OnViewSwitchListener switchListener;
    private int currentScreen;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        // A fling alone changes the page only above four times the system minimum fling velocity.
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter a) {
        // The old adapter is unregistered so its changes stop rebuilding this view; the children
        // are cleared so none are reused for the new adapter, and the view returns to page 0.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = a;
        adapter.registerDataSetObserver(dataObserver);
        removeAllViewsInLayout();
        currentScreen = 0;
        scrollTo(0, 0);
        fillViews();
    }

    public void setFlowIndicator(CircleFlowIndicator i) {
        indicator = i;
        // The indicator is synced at once and shows no dots while no adapter is set.
        i.setState(adapter == null ? 0 : adapter.getCount(), currentScreen);
    }

    public void setOnViewSwitchListener(OnViewSwitchListener l) {
        switchListener = l;
    }

    @Override
    public View getSelectedView() {
        return getChildAt(currentScreen);
    }

    @Override
    public void setSelection(int position) {
        snapTo(position, false);
    }

    /** 每一项一个子View；已有的子View交给适配器复用 */
    private void fillViews() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = getChildAt(i);
            // The existing child at the same index is offered for reuse; if the adapter returns
            // it, nothing is removed or added.
            View child = adapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, i, lp, true);
            }
        }
        // Children beyond the new count are dropped, so a shrinking adapter leaves no stale pages.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(count));
        }
        // Keeps currentScreen a valid index; an empty adapter sets it to 0.
        if (currentScreen >= count) {
            currentScreen = Math.max(0, count - 1);
        }
        if (indicator != null) {
            indicator.setState(count, currentScreen);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 每页与自身同宽；高度未定时取最高的一页
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans i·width to (i + 1)·width, which is why page i is visible at scrollX =
            // i·width.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Realigns to the current page after a size change, but not while an animation runs, since
        // computeScroll would move the view away again.
        if (changed && scroller.isFinished()) {
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                // A touch that lands during a running animation is intercepted at once so the user
                // can catch the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Dragging starts only when the horizontal move exceeds the touch slop and is
                // larger than the vertical move, so vertical gestures still reach the children.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                // Clamps the scroll to 0 through (count − 1)·width so the pages cannot be pulled
                // past either end.
                int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
                scrollTo(x, 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // Rounds to the nearest page: with width 1000 and scrollX 1600, (1600 + 500) /
                // 1000 = 2; Math.max avoids dividing by a zero width.
                int target = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
                // A fast fling overrides the rounding: a rightward velocity goes back one page
                // from currentScreen unless rounding already went lower, and a leftward one goes
                // forward. On page 2 with scrollX 2300, rounding gives 2, but a quick right fling
                // gives 1.
                if (velocity > minFlingVelocity && target >= currentScreen) {
                    target = currentScreen - 1;
                } else if (velocity < -minFlingVelocity && target <= currentScreen) {
                    target = currentScreen + 1;
                }
                snapTo(target, true);
                // The tracker is released after each gesture; trackVelocity obtains a new one on
                // the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void snapTo(int screen, boolean animate) {
        // Clamps the target; with no children the upper bound is −1 and the outer max turns it
        // into 0.
        screen = Math.max(0, Math.min(getChildCount() - 1, screen));
        int dx = screen * getWidth() - getScrollX();
        if (animate) {
            // Duration grows with distance, 100 ms plus 1 ms per pixel and capped at 400 ms: a 250
            // px move takes 350 ms.
            scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(400, Math.abs(dx) + 100));
        } else {
            scrollBy(dx, 0);
        }
        // The indicator and the listener are told only when the index changes, and they hear it as
        // the snap starts, before any animation has finished.
        boolean switched = screen != currentScreen;
        currentScreen = screen;
        invalidate();
        if (switched) {
            if (indicator != null) {
                indicator.setState(getChildCount(), currentScreen);
            }
            if (switchListener != null) {
                switchListener.onViewSwitched(getChildAt(currentScreen), currentScreen);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls to the Scroller's current position and requests another redraw until
        // the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    public interface OnViewSwitchListener {
        void onViewSwitched(View view, int position);
    }
}
