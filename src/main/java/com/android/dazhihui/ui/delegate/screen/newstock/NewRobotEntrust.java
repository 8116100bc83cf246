/*
 * A fragment page that shows only a centred tab title. The argument "type" 0 picks the
 * subscription title and any other value the cancel title; NewRobotCancel reuses it unchanged.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * The robot's subscription page ("type" 0); shows its tab title.
 */
public class NewRobotEntrust extends DelegateBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView content = new TextView(getActivity());
        content.setGravity(Gravity.CENTER);
        // Arguments must be set before the view is created, because getArguments is read here
        // without a null check.
        content.setText(getArguments().getInt("type") == 0 ? R.string.TradeNewRobotMenu_PayBill
                : R.string.TradeNewRobotMenu_Cancel);
        return content;
    }
}
