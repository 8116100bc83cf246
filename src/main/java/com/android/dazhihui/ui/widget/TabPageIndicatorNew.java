/*
 * A horizontally scrolling strip of tab TextViews, rebuilt from a ViewPager's adapter and kept in
 * step with the pager both ways: tab clicks call setCurrentItem, and page changes call select.
 * select recolors the tabs, scrolls the chosen tab toward the center and triggers a redraw, in
 * which dispatchDraw paints the underline beneath it. setViewPager must come before any
 * notifyDataSetChanged call, because that method reads the pager.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ColorEvent;
import com.android.dazhihui.util.AppConfig;

/**
 * 与ViewPager联动的标签条：标题取自适配器的getPageTitle，图标取自TabTitleProvider，选中的标签下划线标出。
 */
public class TabPageIndicatorNew extends HorizontalScrollView {

    private final LinearLayout tabLayout;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    /**
     * At 0 or less, tabs keep their own width; a positive n makes each tab one n-th of the view
     * width.
     */
    private int displayNumber;
    private boolean smoothScroll = true;
    private int selected;
    private int textColor;
    private int selectedTextColor;

    public TabPageIndicatorNew(Context context) {
        this(context, null);
    }

    public TabPageIndicatorNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the tab row stretch to the full width when the tabs together are
        // narrower than the view.
        setFillViewport(true);
        indicatorHeight = dp(2);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        changeColor();
    }

    /** 绑定ViewPager；以add方式监听翻页，不影响页面自己的监听 */
    public void setViewPager(ViewPager p) {
        viewPager = p;
        // Page changes, whether from swipes or from code, go through select, so the highlight
        // follows the pager.
        p.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /** 一屏显示的标签数，标签等分宽度 */
    public void setTabDisplayNumber(int n) {
        displayNumber = n;
        requestLayout();
    }

    public void setViewPagerScrollSmooth(boolean smooth) {
        smoothScroll = smooth;
    }

    /** 按适配器重建标签 */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tabs are built; select still runs and simply finds no child.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(dp(12), dp(10), dp(12), dp(10));
            // Icons are optional: only adapters that implement TabTitleProvider supply one, drawn
            // to the right of the title.
            if (adapter instanceof TabTitleProvider) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, ((TabTitleProvider) adapter).getTabIconId(i), 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per tab, so a click jumps straight to that page,
                    // animated when smoothScroll is true.
                    viewPager.setCurrentItem(position, smoothScroll);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Reselects the pager's current page so the colors and underline match the new tabs.
        select(viewPager.getCurrentItem());
        requestLayout();
    }

    /** 按当前主题重新着色 */
    public void changeColor() {
        boolean black = AppConfig.getInstance().getColorEvent() == ColorEvent.BLACK;
        setBackgroundColor(getResources().getColor(black ? R.color.theme_black_bar_bg : R.color.theme_white_bar_bg));
        textColor = getResources().getColor(black ? R.color.theme_black_bar_text : R.color.theme_white_bar_text);
        selectedTextColor = getResources().getColor(R.color.theme_accent);
        indicatorPaint.setColor(selectedTextColor);
        // Reapplies the stored selection so the tab text picks up the new theme colors.
        select(selected);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == position ? selectedTextColor : textColor);
        }
        final View tab = tabLayout.getChildAt(position);
        if (tab != null) {
            // Posted so the tab's left and width are read after layout. The target puts the tab's
            // center at the view's center: a tab at left 600 and width 200 in a 720-wide view
            // scrolls to 600 - 260 = 340.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (displayNumber > 0 && width > 0) {
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                // Each tab's width is set before measuring; 1080 px with 4 tabs shown gives 270 px
                // per tab, and any further tabs are reached by scrolling.
                tabLayout.getChildAt(i).getLayoutParams().width = width / displayNumber;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The underline is drawn after the children so it lies on top. Its left is tabLayout's
        // left plus the tab's left, in the scrolled content's coordinates, so it moves with the
        // tab along the bottom indicatorHeight pixels.
        super.dispatchDraw(canvas);
        View tab = tabLayout.getChildAt(selected);
        if (tab != null) {
            int left = tabLayout.getLeft() + tab.getLeft();
            canvas.drawRect(left, getHeight() - indicatorHeight, left + tab.getWidth(), getHeight(), indicatorPaint);
        }
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
