/*
 * Tells whether the page is on screen by combining the fragment's attachment and visibility with
 * the activity and view lifecycle.
 */
package com.android.dazhihui.ui.screen;

import android.arch.lifecycle.Lifecycle;

/**
 * Base of pages that work only while they are the page on screen.
 */
public class AdvertBaseFragment extends BaseFragment {
    private boolean paused;

    /**
     * 当前页面是否正在显示：页面建好后的第一次恢复还不算（onCreateView已开始页面的流程），暂停后再恢复算
     */
    public boolean isActive() {
        // isAdded is tested first, so getActivity() is non-null when isFinishing runs. Once
        // onPause has run, the RESUMED check is skipped.
        return isAdded() && isVisible() && getUserVisibleHint() && !getActivity().isFinishing()
                && (paused || getViewLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }
}
