/*
 * Stacks two full-size pages in a FrameLayout, a menu behind and a main page on top, and reveals
 * the menu by sliding the main page right by four-fifths of the width. setObserver puts the
 * fragments into the two pages. Touch handling tracks a horizontal drag through downX, lastX and
 * dragging and moves the main page's translationX. On release, setCurrentItem animates to page 0
 * (open) or page 1 (closed) and tells the LeftMenuListener when the page changed. The menu is
 * invisible whenever the main page fully covers it.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.android.dazhihui.R;

/**
 * 两页框架：第0页为左侧菜单，第1页为主界面；主界面向右滑开即露出菜单。
 */
public class SlideableFrame extends FrameLayout {

    private final FrameLayout menuPage;
    private final FrameLayout mainPage;
    /**
     * The minimum movement in pixels before a move counts as a drag, taken from the platform's
     * scaled touch slop.
     */
    private final int touchSlop;
    private LeftMenuListener leftMenuListener;
    private boolean scrollable;
    /**
     * 0 means the menu is open and 1 means the main page covers it; it starts at 1.
     */
    private int currentItem = 1;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SlideableFrame(Context context) {
        this(context, null);
    }

    public SlideableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuPage = new FrameLayout(context);
        // These ids let setObserver add fragments into the two containers.
        menuPage.setId(R.id.slideable_frame_menu);
        menuPage.setVisibility(INVISIBLE);
        addView(menuPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainPage = new FrameLayout(context);
        mainPage.setId(R.id.slideable_frame_main);
        addView(mainPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 把观察者提供的菜单页和主页加入Activity的FragmentManager */
    public void setObserver(FrameObserver o) {
        // getContext() must be a FragmentActivity or this cast throws.
        FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag lookups add only the fragments the activity's manager does not already hold,
        // such as after the activity is recreated, so no duplicates appear.
        if (fm.findFragmentByTag("SettingFragment") == null) {
            transaction.add(R.id.slideable_frame_menu, o.getSettingFragment(), "SettingFragment");
        }
        if (fm.findFragmentByTag("MainContainer") == null) {
            transaction.add(R.id.slideable_frame_main, o.getContainerFragment(), "MainContainer");
        }
        transaction.commit();
    }

    /** 是否允许在主页上右滑打开菜单 */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setCurrentItem(int page) {
        boolean changed = page != currentItem;
        currentItem = page;
        // The menu is made visible before the slide starts, and it is hidden again only after a
        // closing animation ends.
        menuPage.setVisibility(VISIBLE);
        mainPage.animate().translationX(page == 0 ? menuWidth() : 0).withEndAction(new Runnable() {
            @Override
            public void run() {
                // currentItem is read when the animation ends, so if a later call has opened the
                // menu in the meantime, the menu stays visible.
                if (currentItem == 1) {
                    menuPage.setVisibility(INVISIBLE);
                }
            }
        });
        // The listener hears only real page changes, so snapping back to the same page after a
        // short drag stays silent.
        if (changed && leftMenuListener != null) {
            leftMenuListener.onLeftMenuShow(page == 0);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setLeftMenuShowListener(LeftMenuListener l) {
        leftMenuListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The menu width is set to four-fifths of the offered width before measuring, matching
        // menuWidth; 1080 px gives an 864 px menu.
        menuPage.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) * 4 / 5;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point becomes the origin for the slop and direction tests in startDrag,
                // and dragging is reset for the new gesture.
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                // 菜单打开时，点主页露出的部分即关闭菜单
                return currentItem == 0 && downX >= menuWidth();
            case MotionEvent.ACTION_MOVE:
                // Events are taken from the children once startDrag sees a horizontal drag in an
                // allowed direction.
                return startDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event keeps the rest of the gesture here only when a drag
                // could start: on the main page while scrollable, or on any touch while the menu
                // is open.
                return scrollable || currentItem == 0;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    // The finger's movement since the last event is added to the translation,
                    // which is clamped to 0..menuWidth, so the page never moves left of its place
                    // or past the open position.
                    float x = Math.max(0, Math.min(menuWidth(), mainPage.getTranslationX() + ev.getX() - lastX));
                    mainPage.setTranslationX(x);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A release past half the menu width opens the menu, otherwise it closes; with
                    // an 864 px menu, a translation of 500 opens and 400 closes.
                    setCurrentItem(mainPage.getTranslationX() > menuWidth() / 2 ? 0 : 1);
                } else if (currentItem == 0 && ev.getX() >= menuWidth()) {
                    setCurrentItem(1);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** 水平滑动超过阈值且方向可用时开始拖动 */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // With the menu open only leftward (closing) drags count; on the main page only rightward
        // drags count, and only when scrollable.
        boolean allowed = currentItem == 0 ? dx < 0 : scrollable && dx > 0;
        // The move must exceed the slop and be more horizontal than vertical, so vertical
        // scrolling inside the children is left alone.
        if (allowed && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            // The menu is shown as the drag begins so it appears beneath the sliding page.
            menuPage.setVisibility(VISIBLE);
        }
        return dragging;
    }

    private int menuWidth() {
        // Uses the laid-out width, so the result is 0 before the first layout.
        return getWidth() * 4 / 5;
    }

    public interface FrameObserver {
        Fragment getSettingFragment();

        Fragment getContainerFragment();
    }

    public interface LeftMenuListener {
        void onLeftMenuShow(boolean shown);
    }
}
