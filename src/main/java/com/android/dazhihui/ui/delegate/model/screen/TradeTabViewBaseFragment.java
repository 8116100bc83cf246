package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * A Pager ViewGroup-supported delegate class that has a view in it,
 * subclass should implement it's main logic in method onVisibleReady().
 */
public abstract class TradeTabViewBaseFragment extends DelegateBaseFragment {

    private boolean ready;
    private boolean userVisible;

    /**
     * The function works as userVisibleHint selector.
     * <p>
     * When subclass Fragment's layout is initialized completely, it should call this method so that the Fragment will trigger onVisibleReady() to load it's data.
     *
     * @see #setUserVisibleHint(boolean)
     */
    public final void markReady() {
        // Both markReady() and a visibility change call dispatchReady(), so onVisibleReady runs
        // when the second of the two conditions becomes true.
        ready = true;
        dispatchReady();
    }

    /**
     * Overrided for receiving userVisibleHint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the fragment is hidden, userVisible is cleared, so each later return to view runs
        // onVisibleReady again.
        if (getUserVisibleHint()) {
            userVisible = true;
            dispatchReady();
        } else {
            userVisible = false;
            onHidden();
        }
    }

    private void dispatchReady() {
        if (ready && userVisible) {
            onVisibleReady();
        }
    }

    private void onHidden() {

    }

    /**
     * Called when it is visible to user and is ready to work.
     */
    protected void onVisibleReady() {

    }
}
