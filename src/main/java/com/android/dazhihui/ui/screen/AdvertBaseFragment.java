package com.android.dazhihui.ui.screen;

/**
 * Base of pages that work only while they are the page on screen.
 */
public class AdvertBaseFragment extends BaseFragment {

    /** 当前页面是否正在显示 */
    public boolean isActive() {
        return isAdded() && isVisible() && getUserVisibleHint() && !getActivity().isFinishing();
    }
}
