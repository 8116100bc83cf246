package com.android.dazhihui.ui.widget;

/**
 * 由ViewPager的适配器实现，给TabPageIndicatorNew提供标签图标（标题取自适配器的getPageTitle）。
 */
public interface TabTitleProvider {

    /** 标签图标的资源id，0表示没有图标 */
    int getTabIconId(int position);
}
